// Stand-in for FTB Teams' mod entry (outside code): one team manager while a server runs; a team for each new player;
// the client is told as players come and go.
package dev.ftb.mods.ftbteams;

import dev.ftb.mods.ftbteams.data.ClientTeamManager;
import dev.ftb.mods.ftbteams.data.TeamManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FTBTeams {
    static TeamManager manager;

    private FTBTeams() {
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        manager = new TeamManager(event.getServer());
        manager.load();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (manager != null && event.getEntity() instanceof ServerPlayer player) {
            manager.playerLoggedIn(player);
            ClientTeamManager.INSTANCE.sync(manager, null);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (manager != null) {
            ClientTeamManager.INSTANCE.sync(manager, event.getEntity().m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        manager.save();
        manager = null;
    }
}
