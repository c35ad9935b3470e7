// Stand-in for FTB Teams' PartyTeam (outside code): a team players join by invitation, with officers and allies.
package dev.ftb.mods.ftbteams.data;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.event.TeamAllyEvent;
import dev.ftb.mods.ftbteams.event.TeamEvent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class PartyTeam extends Team {
    public PartyTeam(TeamManager manager, UUID id, String name, UUID owner) {
        super(manager, id, name, owner);
    }

    private static CommandSyntaxException error(String text) {
        return new CommandSyntaxException(Component.m_237113_(text));
    }

    public boolean isOwner(UUID playerId) {
        return getOwner().equals(playerId);
    }

    /** Invites players who are in no party yet; joining is up to them. */
    public int invite(ServerPlayer from, Collection<GameProfile> players) throws CommandSyntaxException {
        // Nothing is sent to the invited players here, and the from player goes unused; FTB Teams
        // tells each invited player of the invitation in chat.
        for (GameProfile profile : players) {
            if (manager.getPlayerTeam(profile.getId()) instanceof PartyTeam) {
                throw error(profile.getName() + " is already in a party");
            }
        }
        players.forEach(profile -> ranks.put(profile.getId(), TeamRank.INVITED));
        save();
        return players.size();
    }

    /** The source's player leaves their personal team for this party as a member. */
    public int join(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        if (manager.getPlayerTeam(player.m_20148_()) instanceof PartyTeam) {
            throw error("You are already in a party");
        }
        Team previous = manager.getPlayerTeam(player.m_20148_());
        ranks.put(player.m_20148_(), TeamRank.MEMBER);
        save();
        TeamEvent.PLAYER_JOINED_PARTY.post(new PlayerJoinedPartyTeamEvent(this, player));
        TeamEvent.PLAYER_CHANGED_TEAM.post(new PlayerChangedTeamEvent(manager.getPlayerTeam(player.m_20148_()), previous, player.m_20148_()));
        return 1;
    }

    public int promote(ServerPlayer from, Collection<GameProfile> players) throws CommandSyntaxException {
        for (GameProfile profile : players) {
            if (getHighestRank(profile.getId()) != TeamRank.MEMBER) {
                throw error(profile.getName() + " is not a member that can be promoted");
            }
        }
        players.forEach(profile -> ranks.put(profile.getId(), TeamRank.OFFICER));
        save();
        return players.size();
    }

    /** Makes allies of the players who are not allies or better yet. */
    public int addAlly(CommandSourceStack source, Collection<GameProfile> players) throws CommandSyntaxException {
        List<GameProfile> added = new ArrayList<>();
        for (GameProfile profile : players) {
            if (!isAlly(profile.getId())) {
                ranks.put(profile.getId(), TeamRank.ALLY);
                added.add(profile);
            }
        }
        if (!added.isEmpty()) {
            save();
            TeamEvent.ADD_ALLY.post(new TeamAllyEvent(this, added));
        }
        return added.size();
    }

    /** Drops the players who stand between ally and member. */
    public int removeAlly(CommandSourceStack source, Collection<GameProfile> players) throws CommandSyntaxException {
        List<GameProfile> removed = new ArrayList<>();
        for (GameProfile profile : players) {
            TeamRank rank = getHighestRank(profile.getId());
            if (rank.isAlly() && !rank.is(TeamRank.MEMBER)) {
                ranks.remove(profile.getId());
                removed.add(profile);
            }
        }
        if (!removed.isEmpty()) {
            save();
            TeamEvent.REMOVE_ALLY.post(new TeamAllyEvent(this, removed));
        }
        return removed.size();
    }

    /** Every member leaves, back to their personal team, and the party is deleted. */
    public int forceDisband(CommandSourceStack source) throws CommandSyntaxException {
        List<UUID> members = new ArrayList<>(getMembers());
        manager.deleteTeam(this);
        for (UUID member : members) {
            ranks.remove(member);
            TeamEvent.PLAYER_LEFT_PARTY.post(new PlayerLeftPartyTeamEvent(this, member));
            TeamEvent.PLAYER_CHANGED_TEAM.post(new PlayerChangedTeamEvent(manager.getPlayerTeam(member), this, member));
        }
        save();
        return 1;
    }
}
