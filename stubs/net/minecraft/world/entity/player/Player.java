// Stand-in for Minecraft's Player (host): profile, abilities, game mode, experience and inventory.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private boolean spectator;
    /** experienceLevel */
    public int f_36078_;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public EntityType<?> m_6095_() {
        return EntityType.f_20532_;
    }

    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    /** getDisplayName */
    public Component m_5446_() {
        return m_7755_();
    }

    /** tick */
    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    /** getScoreboard */
    public Scoreboard m_36329_() {
        return m_20194_().m_129896_();
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** onUpdateAbilities */
    public void m_6885_() {
    }

    /** isCreative */
    public boolean m_7500_() {
        return abilities.f_35937_;
    }

    /** isSpectator */
    public boolean m_5833_() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getMainHandItem: the selected hotbar slot, which is the first. */
    @Override
    public ItemStack m_21205_() {
        return inventory.m_8020_(0);
    }

    @Override
    public void setMainHandItem(ItemStack stack) {
        inventory.m_6836_(0, stack);
    }

    /** drop: the stack falls into the world (the stand-in has no item entities, so it only says so). */
    public void m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (m_20194_() != null) {
            m_20194_().print(gameProfile.getName() + " dropped " + stack);
        }
    }

    /** dropEquipment: the inventory drops unless the keepInventory game rule is on. */
    @Override
    protected void m_5907_() {
        if (!f_19853_.m_46469_().m_46207_(GameRules.f_46133_)) {
            inventory.m_36071_();
        }
    }

    /** giveExperienceLevels */
    public void m_6749_(int levels) {
        f_36078_ = Math.max(0, f_36078_ + levels);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("XpLevel", f_36078_);
        CompoundTag abilitiesTag = new CompoundTag();
        abilitiesTag.m_128379_("flying", abilities.f_35935_);
        abilitiesTag.m_128379_("mayfly", abilities.f_35936_);
        abilitiesTag.m_128379_("instabuild", abilities.f_35937_);
        tag.m_128365_("abilities", abilitiesTag);
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36078_ = tag.m_128451_("XpLevel");
        CompoundTag abilitiesTag = tag.m_128469_("abilities");
        abilities.f_35935_ = abilitiesTag.m_128471_("flying");
        abilities.f_35936_ = abilitiesTag.m_128471_("mayfly");
        abilities.f_35937_ = abilitiesTag.m_128471_("instabuild");
        inventory.m_36035_(tag.m_128437_("Inventory", Tag.TAG_COMPOUND));
    }
}
