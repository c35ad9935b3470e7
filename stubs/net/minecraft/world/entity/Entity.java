// Stand-in for Minecraft's Entity (host): id, UUID, level, motion, Forge persistent data and capabilities, saved to NBT.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    /** level */
    public Level f_19853_;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private CompoundTag persistentData;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround = true;
    private boolean removed;

    protected Entity(Level level) {
        super(Entity.class);
        this.f_19853_ = level;
        this.uuid = UUID.randomUUID();
        gatherCapabilities();
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getType */
    public abstract EntityType<?> m_6095_();

    /** getServer */
    public MinecraftServer m_20194_() {
        return f_19853_ == null ? null : f_19853_.m_7654_();
    }

    /** getName */
    public Component m_7755_() {
        // The game names an entity by its custom name or else its type's translated name; this
        // stub gives the Java class name instead.
        return Component.m_237113_(getClass().getSimpleName());
    }

    /** getScoreboardName */
    public String m_6302_() {
        return uuid.toString();
    }

    /** sendSystemMessage: an entity that is no player hears nothing. */
    public void m_213846_(Component message) {
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    /** isOnGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** setOnGround */
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** discard */
    public void m_146870_() {
        // Only the flag is set; the game's discard also takes the entity out of its level.
        removed = true;
    }

    /** tick */
    public void m_8119_() {
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Only the UUID, Forge data and capabilities are written; the game also saves position,
        // motion, rotation and other entity state.
        tag.m_128362_("UUID", uuid);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        tag.m_128365_("ForgeCaps", serializeCaps());
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128425_("ForgeData", 10)) {
            persistentData = tag.m_128469_("ForgeData");
        }
        if (tag.m_128425_("ForgeCaps", 10)) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
        m_7378_(tag);
    }

    /** addAdditionalSaveData */
    protected void m_7380_(CompoundTag tag) {
    }

    /** readAdditionalSaveData */
    protected void m_7378_(CompoundTag tag) {
    }
}
