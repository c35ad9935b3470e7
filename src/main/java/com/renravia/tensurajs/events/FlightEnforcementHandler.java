package com.renravia.tensurajs.events;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import obf.FlightApi;

/**
 * Handles enforcement of flight blocking.
 * Forces non-creative, non-spectator players to fall out of the air if flight is blocked.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FlightEnforcementHandler {

    /**
     * Runs every tick for every player, so while flight stays blocked, flying that is turned back
     * on is cleared again on the next tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires at START and END of each tick; acting only at END applies the rule
        // once per tick, after the player's own update.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side player copies are skipped, so the flags below are only changed on the
        // server.
        if (!(event.player instanceof ServerPlayer)) return;

        ServerPlayer player = (ServerPlayer) event.player;

        // If player is in Creative or Spectator, they are exempt from this rule
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }

        // Check if flight is blocked by any active rule
        if (FlightApi.isAnyFlightBlocked(player)) {

            // If the player may fly or is flying, force them down
            if (player.m_150110_().f_35936_ || player.m_150110_().f_35935_) {
                // Disable flight abilities
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                // Runs only after both flags are cleared. Math.min below never slows an existing
                // fall: a Y velocity of -0.5 stays, while 0.3 or 0 becomes -0.1.
                player.m_6885_();

                // Ensure they fall if they are in the air
                if (!player.m_20096_()) {
                    // Nudge their Y velocity downward so they start falling
                    player.m_20334_(
                            player.m_20184_().f_82479_,
                            Math.min(player.m_20184_().f_82480_, -0.1),
                            player.m_20184_().f_82481_);
                }
            }
        }
    }
}
