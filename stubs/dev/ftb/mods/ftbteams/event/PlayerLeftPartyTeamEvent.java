// Stand-in for FTB Teams' PlayerLeftPartyTeamEvent (outside code): a player left a party; the team is the party left.
package dev.ftb.mods.ftbteams.event;

import dev.ftb.mods.ftbteams.data.Team;

import java.util.UUID;

public class PlayerLeftPartyTeamEvent extends TeamEvent {
    private final UUID playerId;

    public PlayerLeftPartyTeamEvent(Team team, UUID playerId) {
        super(team);
        this.playerId = playerId;
    }

    public UUID getPlayerId() {
        return playerId;
    }
}
