// Stand-in for FTB Teams' mod entry (outside code): one team manager while a server runs; a team for each new player;
// its commands; the client is told as players come and go, and a key opens the player's team screen.
package dev.ftb.mods.ftbteams;

import dev.ftb.mods.ftbteams.client.MyTeamScreen;
import dev.ftb.mods.ftbteams.data.ClientTeamManager;
import dev.ftb.mods.ftbteams.data.FTBTeamsCommands;
import dev.ftb.mods.ftbteams.data.TeamManager;
import dev.latvian.mods.kubejs.KubeJS;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class FTBTeams {
    static TeamManager manager;
    static final KeyMapping MY_TEAM_KEY = new KeyMapping("key.ftbteams.my_team", -1, "key.categories.ftbteams");

    /** Constructed as a mod, before KubeJS: its scripts may load FTB Teams' classes; on the client, its key. */
    public FTBTeams() {
        // KubeJS finds a mod's plugin in the mod's own kubejs.plugins.txt; the stand-ins share the mod's class path,
        // so FTB Teams hands its plugin over.
        KubeJS.PLUGINS.add(new FTBTeamsKubeJSPlugin());
        if (FMLEnvironment.dist.isClient()) {
            FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false,
                    RegisterKeyMappingsEvent.class, event -> event.register(MY_TEAM_KEY));
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        new FTBTeamsCommands().register(event.getDispatcher());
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

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (MY_TEAM_KEY.m_90857_() && ClientTeamManager.INSTANCE.selfTeam != null) {
            new MyTeamScreen().openGui();
        }
    }
}
