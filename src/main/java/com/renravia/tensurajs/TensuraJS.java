package com.renravia.tensurajs;

import com.renravia.tensurajs.ftbchunks.FTBChunksIntegration;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;
import com.renravia.tensurajs.ftbteams.FTBTeamsGamerules;
import com.renravia.tensurajs.ftbteams.FTBTeamsIntegration;
import com.renravia.tensurajs.license.LicenseManager;
import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point; the constructor only wires listeners and registers the war gamerule, and all
 * other setup work happens later in common setup.
 */
@Mod(TensuraJS.MOD_ID)
public final class TensuraJS {
    public static final String MOD_ID = "tensurajs";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Setup goes on the mod bus, while the server tick is a game event and so goes on
     * MinecraftForge.EVENT_BUS. The gamerule must exist before any level loads.
     */
    public TensuraJS() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        FTBTeamsGamerules.register();
        modEventBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, TensuraJS::onCommonSetup);
        modEventBus.addListener(EventPriority.NORMAL, false, FMLClientSetupEvent.class, FTBQuestsIntegration::registerClient);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, TensuraJS::onServerTick);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        LicenseManager.init();
        TensuraJSNetwork.registerPayloads();
        FTBChunksIntegration.register(event);
        FTBTeamsIntegration.register(event);
        FTBQuestsIntegration.register(event);
    }

    private static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            LicenseManager.tick();
        }
    }
}
