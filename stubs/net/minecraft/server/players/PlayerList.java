// Stand-in for Minecraft's PlayerList (host): the online players; logs them in and out and saves their data in playerdata/.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final File playerDataFolder;

    public PlayerList(MinecraftServer server, File playerDataFolder) {
        this.server = server;
        this.playerDataFolder = playerDataFolder;
    }

    /** placeNewPlayer: loads the player's saved data, adds the player, fills the tab lists and posts the login event. */
    public ServerPlayer login(GameProfile profile) {
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), profile);
        File file = new File(playerDataFolder, profile.getId() + ".dat");
        if (file.exists()) {
            try {
                player.m_20258_(NbtIo.m_128937_(file));
            } catch (IOException e) {
                throw new IllegalStateException("Could not load player data " + file, e);
            }
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player));
        players.add(player);
        // The login packet: the singleplayer host's client, in this process, joins with its player.
        if (FMLEnvironment.dist == Dist.CLIENT && server instanceof IntegratedServer integrated && server.m_7779_(profile)) {
            Minecraft.m_91087_().joinSingleplayer(integrated, player);
        }
        server.print(profile.getName() + " joined the game");
        // The player info the game sends: each tab list gains the newcomer, whose tab list gains everyone.
        for (ServerPlayer other : players) {
            other.f_8906_.sendTabListName(player, player.m_8957_());
            if (other != player) {
                player.f_8906_.sendTabListName(other, other.m_8957_());
            }
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** save */
    public void m_6765_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.SaveToFile(player));
        try {
            NbtIo.m_128944_(player.m_20240_(new CompoundTag()), new File(playerDataFolder, player.m_20148_() + ".dat"));
        } catch (IOException e) {
            throw new IllegalStateException("Could not save player data", e);
        }
    }

    /** remove: posts the logout event, saves the player and takes it off the list. */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        m_6765_(player);
        players.remove(player);
        server.print(player.m_36316_().getName() + " left the game");
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** getPlayerByName */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** removeAll: every player leaves, as when the server stops. */
    public void m_11302_() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            m_11286_(player);
        }
    }

    /**
     * respawn: a new player object takes the old one's place (with the old inventory when leaving the End or
     * under keepInventory), Forge's Clone lets mods copy their data to it, and PlayerRespawnEvent follows.
     */
    public ServerPlayer m_11236_(ServerPlayer player, boolean keepEverything) {
        player.invalidateCaps();
        ServerPlayer respawned = new ServerPlayer(server, server.m_129783_(), player.m_36316_());
        if (keepEverything || server.m_129900_().m_46207_(GameRules.f_46133_)) {
            respawned.m_150109_().m_36006_(player.m_150109_());
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned, player, !keepEverything));
        players.set(players.indexOf(player), respawned);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, keepEverything));
        return respawned;
    }
}
