// Stand-in for Minecraft's Mob (host): a summoned creature of an entity type, with that type's health; once dead it is
// gone from its level.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final EntityType<?> type;
    private final float maxHealth;

    public Mob(EntityType<?> type, Level level, float maxHealth) {
        super(level);
        this.type = type;
        this.maxHealth = maxHealth;
        m_21153_(maxHealth);
    }

    @Override
    public EntityType<?> m_6095_() {
        return type;
    }

    @Override
    public float m_21233_() {
        return maxHealth;
    }

    /** The type's name, as the game's language file has it (Chicken). */
    @Override
    public Component m_7755_() {
        String path = EntityType.registry().getKey(type).m_135815_();
        return Component.m_237113_(Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' '));
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (f_20890_) {
            m_20194_().print(m_7755_().getString() + " died");
            m_146870_();
        }
    }
}
