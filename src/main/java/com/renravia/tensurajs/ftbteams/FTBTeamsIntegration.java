/*
 * Wires the FTB Teams features in during common setup and drives WarSystem on a timer. register
 * queues its work onto the setup event and calls the register hooks of AllyIntegrationHandler and
 * WebhookEventHandler. It then registers the single tick handler instance on the Forge event bus,
 * and that handler calls WarSystem.tick at a fixed tick interval.
 */
package com.renravia.tensurajs.ftbteams;

import com.renravia.tensurajs.TensuraJS;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FTBTeamsIntegration {
    public static void register(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            TensuraJS.LOGGER.info("Registering FTBTeams integration for TensuraJS!");

            AllyIntegrationHandler.register();
            WebhookEventHandler.register();

            MinecraftForge.EVENT_BUS.register(WarSystemTickHandler.INSTANCE);
            TensuraJS.LOGGER.info("FTBTeams integration registered!");
        });
    }

    static class WarSystemTickHandler {
        private WarSystemTickHandler() {
        }

        private int tickCounter = 0;

        /**
         * The handler is registered as an instance, so its non-static onServerTick receives the
         * events and one tickCounter is shared across all ticks.
         */
        static final WarSystemTickHandler INSTANCE = new WarSystemTickHandler();

        // Runs the war system once every 20 server ticks
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent event) {
            // Counting only the END phase means each server tick adds one. The counter resets at
            // 20, so WarSystem.tick runs on every twentieth tick.
            if (event.phase == TickEvent.Phase.END) {
                tickCounter++;

                if (tickCounter >= 20) {
                    tickCounter = 0;
                    WarSystem.tick();
                }
            }
        }
    }
}
