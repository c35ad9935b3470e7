// Stand-in for Minecraft's Scoreboard (host): the server's scoreboard teams and which player is on which.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /** getPlayersTeam: the team of a player by scoreboard name, or null. */
    public PlayerTeam m_83500_(String playerName) {
        return teamsByPlayer.get(playerName);
    }
}
