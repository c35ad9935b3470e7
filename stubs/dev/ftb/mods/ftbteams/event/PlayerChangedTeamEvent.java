// Stand-in for FTB Teams' PlayerChangedTeamEvent (outside code): a player's team changed, from the previous one to this.
package dev.ftb.mods.ftbteams.event;

import dev.ftb.mods.ftbteams.data.Team;

import java.util.UUID;

public class PlayerChangedTeamEvent extends TeamEvent {
    private final Team previousTeam;
    private final UUID playerId;

    public PlayerChangedTeamEvent(Team team, Team previousTeam, UUID playerId) {
        super(team);
        this.previousTeam = previousTeam;
        this.playerId = playerId;
    }

    public Team getPreviousTeam() {
        return previousTeam;
    }

    public UUID getPlayerId() {
        return playerId;
    }
}
