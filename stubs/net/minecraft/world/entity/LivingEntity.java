// Stand-in for Minecraft's LivingEntity (host): health, the held item, ticking (Forge's LivingTickEvent), being hurt
// (Forge's LivingHurtEvent) and dying (Forge's LivingDeathEvent; the killer is awarded the kill).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    /** dead */
    protected boolean f_20890_;
    private float health = 20.0F;
    private ItemStack mainHand = ItemStack.f_41583_;

    protected LivingEntity(Level level) {
        super(level);
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth */
    public void m_21153_(float health) {
        this.health = health;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return 20.0F;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHand = stack;
    }

    /** hurt: the LivingHurtEvent's listeners may change the amount or cancel it; at no health left the entity dies. */
    public boolean m_6469_(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (f_20890_ || MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0) {
            return false;
        }
        health = Math.max(0, health - event.getAmount());
        if (health <= 0) {
            m_6667_(source);
        }
        return true;
    }

    /** kill */
    public void m_6074_() {
        m_6469_(new DamageSource("outOfWorld"), Float.MAX_VALUE);
    }

    /** die: unless a LivingDeathEvent listener cancels it, the entity is dead, its killer is awarded the kill, and it drops
     * what it carries. */
    public void m_6667_(DamageSource source) {
        if (f_20890_ || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        f_20890_ = true;
        if (source.m_7639_() instanceof LivingEntity killer) {
            killer.awardKillScore(this);
        }
        m_5907_();
    }

    /** awardKillScore: only a player keeps score of its kills. */
    public void awardKillScore(Entity killed) {
    }

    /** tick: Forge's LivingTickEvent comes first. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this));
        super.m_8119_();
    }

    /** dropEquipment */
    protected void m_5907_() {
    }

    /** level(): the entity's level, as ServerPlayer and the mixins ask for it. */
    public Level m_9236_() {
        return f_19853_;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            health = tag.m_128457_("Health");
        }
    }
}
