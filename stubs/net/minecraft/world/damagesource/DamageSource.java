// Stand-in for Minecraft's DamageSource (host): what hurt an entity, and the entity behind it, if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    /** msgId */
    public final String f_19326_;
    private final Entity entity;

    public DamageSource(String msgId) {
        this(msgId, null);
    }

    private DamageSource(String msgId, Entity entity) {
        this.f_19326_ = msgId;
        this.entity = entity;
    }

    /** mobAttack */
    public static DamageSource m_19370_(LivingEntity mob) {
        return new DamageSource("mob", mob);
    }

    /** playerAttack */
    public static DamageSource m_19344_(Player player) {
        return new DamageSource("player", player);
    }

    /** getEntity */
    public Entity m_7639_() {
        return entity;
    }
}
