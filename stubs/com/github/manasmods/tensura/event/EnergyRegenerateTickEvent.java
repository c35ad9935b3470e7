// Stand-in for Tensura's EnergyRegenerateTickEvent (outside code): the type WeaponEPHandler's handler takes.
package com.github.manasmods.tensura.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

public class EnergyRegenerateTickEvent extends LivingEvent {
    public EnergyRegenerateTickEvent(LivingEntity entity) {
        super(entity);
    }
}
