// Stand-in for FTB Teams' FTBTeamsAPI (outside code): the running server's team manager and each player's team.
package dev.ftb.mods.ftbteams;

import dev.ftb.mods.ftbteams.data.Team;
import dev.ftb.mods.ftbteams.data.TeamManager;

import java.util.UUID;

public class FTBTeamsAPI {
    public static boolean isManagerLoaded() {
        return FTBTeams.manager != null;
    }

    public static TeamManager getManager() {
        return FTBTeams.manager;
    }

    public static Team getPlayerTeam(UUID playerId) {
        return FTBTeams.manager.getPlayerTeam(playerId);
    }
}
