package obf;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The entity handed to scripts and read back from them. Anything that is not an entity wraps to
 * an empty wrapper, whose getters give null or 0, so callers never get null from wrap.
 */
public class EntityWrapper {
    private final Entity entity;

    public EntityWrapper(Entity entity) {
        this.entity = entity;
    }

    public static EntityWrapper wrap(Object object) {
        if (object instanceof EntityWrapper wrapper) {
            return wrapper;
        }
        return new EntityWrapper(object instanceof Entity entity ? entity : null);
    }

    public Entity getEntity() {
        return entity;
    }

    public UUID getUUID() {
        return entity == null ? null : entity.m_20148_();
    }

    public String getName() {
        return entity == null ? null : entity.m_7755_().getString();
    }

    public boolean isPlayer() {
        return entity instanceof Player;
    }

    public boolean isLivingEntity() {
        return entity instanceof LivingEntity;
    }

    public double getHealth() {
        return entity instanceof LivingEntity living ? living.m_21223_() : 0;
    }

    public double getMaxHealth() {
        return entity instanceof LivingEntity living ? living.m_21233_() : 0;
    }

    /** Health as a percentage of max health, e.g. 5 of 20 gives 25; 0 when max health is 0. */
    public double getHealthPercentage() {
        double max = getMaxHealth();
        return max > 0 ? getHealth() / max * 100.0 : 0;
    }
}
