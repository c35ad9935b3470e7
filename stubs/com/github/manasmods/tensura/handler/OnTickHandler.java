// Stand-in for Tensura's OnTickHandler (outside code): only the handlers the OnTickHandler mixins name; nothing posts
// Tensura's chunk ticks here, and energy regeneration reads the magicule through MagiculeAPI.
package com.github.manasmods.tensura.handler;

import com.github.manasmods.manascore.api.world.chunk.LevelChunkTickEvent;
import com.github.manasmods.tensura.api.magicule.MagiculeAPI;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

public class OnTickHandler {
    public static void onChunkTick(LevelChunkTickEvent event) {
    }

    public static void onTick(LivingEvent.LivingTickEvent event) {
    }

    public static void energyRegen(LivingEntity entity) {
        MagiculeAPI.getMagicule(entity);
    }
}
