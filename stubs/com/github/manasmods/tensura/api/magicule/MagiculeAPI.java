// Stand-in for Tensura's MagiculeAPI (outside code): an entity's magicule, which only players hold here.
package com.github.manasmods.tensura.api.magicule;

import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class MagiculeAPI {
    public static double getMagicule(LivingEntity entity) {
        return entity instanceof Player player ? TensuraPlayerCapability.getMagicule(player) : 0.0;
    }
}
