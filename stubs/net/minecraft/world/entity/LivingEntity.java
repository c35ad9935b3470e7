// Stand-in for Minecraft's LivingEntity (host): health and the held item.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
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
