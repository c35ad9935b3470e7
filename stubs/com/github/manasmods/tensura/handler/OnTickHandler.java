// Stand-in for Tensura's OnTickHandler (outside code), registered on the Forge bus as Tensura registers it: each living
// tick regenerates the entity's energies, and the end of each chunk tick the chunk's magicule. Energy regeneration reads
// the magicule through MagiculeAPI and posts EnergyRegenerateTickEvent; the stand-in regenerates no energy of an entity
// itself (its magicule and aura change only by the mods, the scripts and the commands).
package com.github.manasmods.tensura.handler;

import com.github.manasmods.manascore.api.world.chunk.LevelChunkTickEvent;
import com.github.manasmods.tensura.api.magicule.MagiculeAPI;
import com.github.manasmods.tensura.capability.magicule.MagiculeChunkCapability;
import com.github.manasmods.tensura.capability.magicule.MagiculeChunkCapabilityImpl;
import com.github.manasmods.tensura.event.EnergyRegenerateTickEvent;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class OnTickHandler {
    @SubscribeEvent
    public static void onChunkTick(LevelChunkTickEvent event) {
        if (event.getTickPhase() == TickEvent.Phase.END
                && MagiculeChunkCapabilityImpl.get(event.getChunk()) instanceof MagiculeChunkCapabilityImpl magicule) {
            magicule.tick();
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        energyRegen(event.getEntity());
    }

    /** Looks the magicule up, as the game's regeneration does, and lets the gear regenerate on the event. */
    public static void energyRegen(LivingEntity entity) {
        MagiculeAPI.getMagicule(entity);
        MinecraftForge.EVENT_BUS.post(new EnergyRegenerateTickEvent(entity));
    }
}
