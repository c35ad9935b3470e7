// Stand-in for FTB Teams' TeamManager (outside code): the server's teams and extra data, saved as text (SNBT) in the
// world's ftbteams/.
package dev.ftb.mods.ftbteams.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbteams.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.event.TeamEvent;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class TeamManager {
    public final MinecraftServer server;
    private final Map<UUID, Team> teams = new LinkedHashMap<>();
    private final Map<UUID, PlayerTeam> knownPlayers = new LinkedHashMap<>();
    private CompoundTag extraData = new CompoundTag();

    public TeamManager(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    private Path getFile() {
        return server.getWorldFolder().toPath().resolve("ftbteams/ftbteams.snbt");
    }

    public Team getTeamByID(UUID id) {
        return teams.get(id);
    }

    public Collection<Team> getTeams() {
        return teams.values();
    }

    /** Each player who has logged in, with their personal team. */
    public Map<UUID, PlayerTeam> getKnownPlayers() {
        return knownPlayers;
    }

    public Component getName(UUID playerId) {
        if (playerId == null) {
            return Component.m_237113_("System");
        }
        PlayerTeam team = knownPlayers.get(playerId);
        return team == null ? Component.m_237113_("Unknown") : team.getName();
    }

    /** The player's party, else their personal team; null for a player never seen. */
    public Team getPlayerTeam(UUID playerId) {
        for (Team team : teams.values()) {
            if (team instanceof PartyTeam && team.isMember(playerId)) {
                return team;
            }
        }
        return knownPlayers.get(playerId);
    }

    /** A player seen for the first time gets a personal team, whose id is the player's. */
    public void playerLoggedIn(ServerPlayer player) {
        if (!knownPlayers.containsKey(player.m_20148_())) {
            addTeam(new PlayerTeam(this, player.m_20148_(), player.m_36316_().getName(), player.m_20148_()));
            save();
        }
    }

    /** The owner leaves their personal team for a new party, which they join as its owner. */
    public PartyTeam createParty(ServerPlayer owner, String name) throws CommandSyntaxException {
        if (getPlayerTeam(owner.m_20148_()) instanceof PartyTeam) {
            throw new CommandSyntaxException(Component.m_237113_("You are already in a party"));
        }
        Team previous = getPlayerTeam(owner.m_20148_());
        PartyTeam party = new PartyTeam(this, UUID.randomUUID(), name, owner.m_20148_());
        addTeam(party);
        save();
        TeamEvent.PLAYER_CHANGED_TEAM.post(new PlayerChangedTeamEvent(party, previous, owner.m_20148_()));
        TeamEvent.PLAYER_JOINED_PARTY.post(new PlayerJoinedPartyTeamEvent(party, owner));
        return party;
    }

    private void addTeam(Team team) {
        teams.put(team.getId(), team);
        if (team instanceof PlayerTeam personal) {
            knownPlayers.put(personal.getOwner(), personal);
        }
    }

    void deleteTeam(Team team) {
        teams.remove(team.getId());
    }

    public SNBTCompoundTag serializeNBT() {
        SNBTCompoundTag tag = new SNBTCompoundTag();
        ListTag list = new ListTag();
        teams.values().forEach(team -> list.add(team.serialize()));
        tag.m_128365_("teams", list);
        tag.m_128365_("extra", extraData);
        return tag;
    }

    /** Reads the teams and the extra data back from the world folder. */
    public void load() {
        Path file = getFile();
        if (!Files.exists(file)) {
            return;
        }
        CompoundTag tag;
        try {
            tag = SNBT.read(file);
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        ListTag list = tag.m_128437_("teams", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag teamTag = list.m_128728_(i);
            UUID id = teamTag.m_128342_("id");
            String name = teamTag.m_128461_("name");
            UUID owner = teamTag.m_128342_("owner");
            Team team = teamTag.m_128471_("party") ? new PartyTeam(this, id, name, owner) : new PlayerTeam(this, id, name, owner);
            team.deserializeRanks(teamTag);
            addTeam(team);
        }
        extraData = tag.m_128469_("extra");
    }

    /** Writes everything at once, and tells the client; the server also saves when it stops. */
    public void save() {
        try {
            SNBT.write(getFile(), serializeNBT());
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + getFile(), e);
        }
        ClientTeamManager.INSTANCE.sync(this, null);
    }
}
