// Stand-in for FTB Teams' PlayerChangedTeamEvent (outside code): a player's team changed; the stand-in posts it nowhere.
package dev.ftb.mods.ftbteams.event;

import dev.ftb.mods.ftbteams.data.Team;

public class PlayerChangedTeamEvent extends TeamEvent {
    public PlayerChangedTeamEvent(Team team) {
        super(team);
    }
}
