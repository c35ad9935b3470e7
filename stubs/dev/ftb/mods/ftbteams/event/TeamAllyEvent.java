// Stand-in for FTB Teams' TeamAllyEvent (outside code): players were made or unmade allies of a team.
package dev.ftb.mods.ftbteams.event;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbteams.data.Team;

import java.util.Collection;

public class TeamAllyEvent extends TeamEvent {
    private final Collection<GameProfile> players;

    public TeamAllyEvent(Team team, Collection<GameProfile> players) {
        super(team);
        this.players = players;
    }

    public Collection<GameProfile> getPlayers() {
        return players;
    }
}
