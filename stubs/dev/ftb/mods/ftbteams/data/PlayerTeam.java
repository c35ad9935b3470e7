// Stand-in for FTB Teams' PlayerTeam (outside code): the personal team every player gets at first login.
package dev.ftb.mods.ftbteams.data;

import java.util.UUID;

public class PlayerTeam extends Team {
    public PlayerTeam(TeamManager manager, UUID id, String playerName, UUID playerId) {
        super(manager, id, playerName, playerId);
    }
}
