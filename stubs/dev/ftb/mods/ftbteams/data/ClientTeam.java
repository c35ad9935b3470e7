// Stand-in for FTB Teams' ClientTeam (outside code, client): a team as the client knows it; in this one process it
// reads the server's team.
package dev.ftb.mods.ftbteams.data;

import net.minecraft.network.chat.Component;

import java.util.UUID;

public class ClientTeam {
    private final Team team;

    ClientTeam(Team team) {
        this.team = team;
    }

    public UUID getId() {
        return team.getId();
    }

    public Component getName() {
        return team.getName();
    }

    public boolean isMember(UUID playerId) {
        return team.isMember(playerId);
    }

    public TeamType getType() {
        return team instanceof PartyTeam ? TeamType.PARTY : TeamType.PLAYER;
    }

    public boolean isOfficer(UUID playerId) {
        return team.isOfficer(playerId);
    }
}
