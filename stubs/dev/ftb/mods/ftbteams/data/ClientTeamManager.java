// Stand-in for FTB Teams' ClientTeamManager (outside code, client): what the singleplayer host's client is told of the
// teams: every known player, whether online, and the host's own team. The server tells it on each change and as
// players come and go.
package dev.ftb.mods.ftbteams.data;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ClientTeamManager {
    public static final ClientTeamManager INSTANCE = new ClientTeamManager();

    public final Map<UUID, KnownClientPlayer> knownPlayers = new LinkedHashMap<>();
    public ClientTeam selfTeam;
    public KnownClientPlayer selfKnownPlayer;

    /** Takes the server's teams; a player who is leaving counts as offline. */
    public void sync(TeamManager manager, UUID leaving) {
        if (!(manager.server instanceof IntegratedServer server)) {
            return;
        }
        knownPlayers.clear();
        manager.getKnownPlayers().forEach((id, team) -> {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            knownPlayers.put(id, new KnownClientPlayer(id, team.getDisplayName(), player != null && !id.equals(leaving)));
        });
        selfKnownPlayer = knownPlayers.get(server.getHost().getId());
        Team self = manager.getPlayerTeam(server.getHost().getId());
        selfTeam = self == null ? null : new ClientTeam(self);
    }
}
