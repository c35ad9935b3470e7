// Stand-in for Forge's LivingDeathEvent (host): posted when a living entity dies; cancelling it keeps the entity alive.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingDeathEvent extends LivingEvent {
    private DamageSource source;

    public LivingDeathEvent(LivingEntity entity) {
        super(entity);
    }

    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() {
        return source;
    }
}
