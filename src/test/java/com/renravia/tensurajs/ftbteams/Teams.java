package com.renravia.tensurajs.ftbteams;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import example.Host;

import net.minecraft.client.Minecraft;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * The host's world for the team tests. The licence keeps every player but the host off the
 * server, so other team members are offline: they log in once (and are kicked), which gives them
 * their personal team, and act through a player object that is not on the server, as a mod's fake
 * player does.
 */
final class Teams implements AutoCloseable {
    private final Path runDir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Host host;

    Teams(Path runDir) throws IOException {
        this.runDir = runDir;
        host = Host.start(runDir, "Host", new PrintStream(out, true, StandardCharsets.UTF_8));
        // The host, who joins without a race, picks one in the race selection menu.
        Minecraft.m_91087_().clickButton("tensura:human");
    }

    /** What the server has printed so far. */
    String shown() {
        return out.toString(StandardCharsets.UTF_8);
    }

    static UUID id(String name) {
        return Host.profile(name).getId();
    }

    /** The owner creates the party with FTB Teams' command. */
    PartyTeam party(String owner, String name) {
        if (!owner.equals("Host")) {
            host.login(owner);
        }
        run(owner, "/ftbteams party create " + name);
        return (PartyTeam) FTBTeamsAPI.getPlayerTeam(id(owner));
    }

    CommandSourceStack source(String name) {
        ServerPlayer player = name.equals("Host") ? host.hostPlayer
                : new ServerPlayer(host.server, host.server.m_129783_(), Host.profile(name));
        return player.m_20203_();
    }

    /** Runs a command line as the player. */
    int run(String name, String command) {
        return host.server.m_129892_().m_230957_(source(name), command);
    }

    void enableWar() {
        host.command("/gamerule tensurajsWarSystemEnabled true");
    }

    /** Stops the server and starts it again on the same world, with no wars in memory, as a new game starts. */
    void restart() throws IOException {
        host.close();
        WarSystem.getActiveWars().clear();
        WarSystem.getPendingRequests().clear();
        WarSystem.getWarCooldowns().clear();
        host = Host.start(runDir, "Host", new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @Override
    public void close() {
        host.close();
    }
}
