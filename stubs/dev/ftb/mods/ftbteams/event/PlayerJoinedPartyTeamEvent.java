// Stand-in for FTB Teams' PlayerJoinedPartyTeamEvent (outside code): a player joined a party.
package dev.ftb.mods.ftbteams.event;

import dev.ftb.mods.ftbteams.data.Team;

import net.minecraft.server.level.ServerPlayer;

public class PlayerJoinedPartyTeamEvent extends TeamEvent {
    private final ServerPlayer player;

    public PlayerJoinedPartyTeamEvent(Team team, ServerPlayer player) {
        super(team);
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
