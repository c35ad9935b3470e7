package com.renravia.tensurajs.capability.quest;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event handlers for capability attachment and lifecycle.
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class QuestForgeEvents {
    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Attached to every player on both logical sides, so client players carry their own copy.
        if (event.getObject() instanceof Player) {
            event.addCapability(QuestCapabilities.CAPABILITY_ID, new QuestCapabilityProvider());
        }
    }
    
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Every clone copies quest data, a death's and the one made when a player leaves the End.
        // Forge invalidates the dead player's capabilities before Clone; they are revived for the copy.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(QuestCapabilities.CAPABILITY)
                .ifPresent(origCapability -> {
                    event.getEntity().getCapability(QuestCapabilities.CAPABILITY)
                            .ifPresent(newCapability -> {
                                // Copying through serialization gives the new player separate
                                // objects and resets the timestamps to 0, as any load does.
                                newCapability.deserializeNBT(origCapability.serializeNBT());
                            });
                });
        event.getOriginal().invalidateCaps();
    }
}
