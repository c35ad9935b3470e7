/*
 * Logs one info message announcing the FTBChunks integration from the common-setup event; it
 * registers nothing else.
 */
package com.renravia.tensurajs.ftbchunks;

import com.renravia.tensurajs.TensuraJS;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Integration with FTBChunks mod
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FTBChunksIntegration {
    
    /**
     * Register FTBChunks integration
     */
    public static void register(FMLCommonSetupEvent event) {
        // enqueueWork defers the log call until Forge runs the queued setup work on the main
        // thread.
        event.enqueueWork(() -> {
            TensuraJS.LOGGER.info("FTBChunks integration registered!");
        });
    }
}
