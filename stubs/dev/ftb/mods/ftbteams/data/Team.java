// Stand-in for FTB Teams' Team (outside code): a team of the server's team manager, with each player's rank in it.
package dev.ftb.mods.ftbteams.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds each player's rank by id, and the owner gets OWNER at construction. Member, ally and
 * officer checks compare the stored rank, or NONE when a player has none, by power. serialize and
 * deserializeRanks carry the id, name, owner, party flag and ranks through NBT for TeamManager,
 * and save writes the whole manager's file.
 */
public abstract class Team {
    public final TeamManager manager;
    private final UUID id;
    private final String name;
    private final UUID owner;
    protected final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();

    protected Team(TeamManager manager, UUID id, String name, UUID owner) {
        this.manager = manager;
        this.id = id;
        this.name = name;
        this.owner = owner;
        ranks.put(owner, TeamRank.OWNER);
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return Component.m_237113_(name);
    }

    public String getDisplayName() {
        return name;
    }

    public UUID getOwner() {
        return owner;
    }

    public TeamRank getHighestRank(UUID playerId) {
        return ranks.getOrDefault(playerId, TeamRank.NONE);
    }

    /** Every player whose rank is at least the given one. */
    public Map<UUID, TeamRank> getRanked(TeamRank rank) {
        Map<UUID, TeamRank> ranked = new LinkedHashMap<>();
        ranks.forEach((player, r) -> {
            if (r.is(rank)) {
                ranked.put(player, r);
            }
        });
        return ranked;
    }

    public Set<UUID> getMembers() {
        return new LinkedHashSet<>(getRanked(TeamRank.MEMBER).keySet());
    }

    public boolean isMember(UUID playerId) {
        return getHighestRank(playerId).is(TeamRank.MEMBER);
    }

    public boolean isAlly(UUID playerId) {
        return getHighestRank(playerId).isAlly();
    }

    public boolean isOfficer(UUID playerId) {
        return getHighestRank(playerId).isOfficer();
    }

    /** Sends a member's chat message to the team's online members. */
    public void sendMessage(UUID from, Component message) {
        Component line = Component.m_237113_("<" + manager.getName(from).getString() + "> ").m_7220_(message);
        for (UUID member : getMembers()) {
            ServerPlayer player = manager.server.m_6846_().m_11259_(member);
            if (player != null) {
                player.m_213846_(line);
            }
        }
    }

    /** Writes the team manager's data at once. */
    public void save() {
        manager.save();
    }

    CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128359_("name", name);
        tag.m_128362_("owner", owner);
        tag.m_128379_("party", this instanceof PartyTeam);
        CompoundTag rankTag = new CompoundTag();
        ranks.forEach((player, rank) -> rankTag.m_128359_(player.toString(), rank.name()));
        tag.m_128365_("ranks", rankTag);
        return tag;
    }

    void deserializeRanks(CompoundTag tag) {
        CompoundTag rankTag = tag.m_128469_("ranks");
        for (String player : rankTag.m_128431_()) {
            ranks.put(UUID.fromString(player), TeamRank.valueOf(rankTag.m_128461_(player)));
        }
    }
}
