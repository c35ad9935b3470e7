package com.renravia.tensurajs;

import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.renravia.tensurajs.registry.TensuraRaceRegistration;
import com.renravia.tensurajs.registry.TensuraSkillRegistration;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Mod entry point; the constructor only wires listeners, and all registry work happens later in
 * client setup or after scripts load.
 */
@Mod(TensuraJS.MOD_ID)
public final class TensuraJS {
    public static final String MOD_ID = "tensurajs";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Payload registration and client setup go on the mod bus, while player login is a game event
     * and so goes on NeoForge.EVENT_BUS.
     */
    public TensuraJS(IEventBus modEventBus, ModContainer container) {
        modEventBus.addListener(TensuraJSNetwork::registerPayloads);
        modEventBus.addListener(TensuraJS::onClientSetup);
        NeoForge.EVENT_BUS.addListener(TensuraJSNetwork::onPlayerLoggedIn);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the flush to the main thread instead of the parallel setup worker.
        event.enqueueWork(() -> {
            TensuraSkillRegistration.flushAfterServerScripts();
            TensuraRaceRegistration.flushAfterServerScripts();
            int sp = TensuraSkillRegistration.pendingCount();
            int rp = TensuraRaceRegistration.pendingCount();
            LOGGER.info(
                    "TensuraJS client registry flush (FMLClientSetup): skills registered={} pending={}; races registered={} pending={}",
                    TensuraSkillRegistration.registeredCount(),
                    sp,
                    TensuraRaceRegistration.registeredCount(),
                    rp);
            // A nonzero pending count after a flush means those entries were never registered on
            // this client.
            if (sp > 0 || rp > 0) {
                LOGGER.warn(
                        "TensuraJS: some KubeJS skills/races did not register on the client. Ensure kubejs/startup_scripts matches the server and check logs above for earlier errors.");
            }
        });
    }
}
