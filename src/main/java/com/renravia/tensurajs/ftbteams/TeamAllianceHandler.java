/*
 * Provides command helpers for alliances between FTB Teams party teams. allyTeam and unallyTeam
 * add or remove each member of a target team as an individual ally of the caller's party, and
 * breakAlliance removes every ally at once. All three need the team manager loaded, the caller in
 * a party, and the caller passing AllyIntegrationHandler's officer-or-owner check. They report
 * most failures to the command source and return false, and return true only when a change was
 * applied.
 */
package com.renravia.tensurajs.ftbteams;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;
import dev.ftb.mods.ftbteams.data.TeamManager;
import dev.ftb.mods.ftbteams.data.TeamRank;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class TeamAllianceHandler {

    public static boolean allyTeam(CommandSourceStack source, Team target) throws CommandSyntaxException {
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        // A source without a player gives null here, and the method returns false without sending
        // any message.
        ServerPlayer player = source.m_230896_();
        if (player == null) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team playerTeamRaw = FTBTeamsAPI.getPlayerTeam(player.m_20148_());
        if (playerTeamRaw == null || !(playerTeamRaw instanceof PartyTeam playerTeam)) return false;

        // This rank check comes after the party lookup, so a caller outside any party gets false
        // with no message.
        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to ally teams!"));
            return false;
        }

        if (target == null || !(target instanceof PartyTeam targetTeam)) {
            source.m_81352_(Component.m_237113_("Target must be a party team!"));
            return false;
        }

        // Team ids are compared so a party cannot ally its own members.
        if (playerTeam.getId().equals(targetTeam.getId())) {
            source.m_81352_(Component.m_237113_("Cannot ally team to itself!"));
            return false;
        }

        Collection<UUID> members = targetTeam.getMembers();
        List<GameProfile> membersToAlly = new ArrayList<>();

        for (UUID memberId : members) {
            // Collects only target members who are not already allies or teammates. Example: a
            // target of A, B and C where A is already allied gives a list of B and C.
            if (!playerTeam.isAlly(memberId) && !playerTeam.isMember(memberId)) {
                Component nameComponent = manager.getName(memberId);
                // When the manager has no name for the UUID, the UUID's string form is used, so
                // every profile still gets a name.
                String name = nameComponent != null ? nameComponent.getString() : memberId.toString();
                membersToAlly.add(new GameProfile(memberId, name));
            }
        }

        if (membersToAlly.isEmpty()) {
            source.m_81352_(Component.m_237113_("All members of that team are already allies!"));
            return false;
        }

        // Allies are added in one batch through the command source, and the reported count is the
        // number of new allies, not the size of the target team.
        playerTeam.addAlly(source, membersToAlly);
        source.m_81354_(Component.m_237113_("Allied team " + targetTeam.getDisplayName() + " (" + membersToAlly.size() + " members)"), true);
        return true;
    }

    public static boolean unallyTeam(CommandSourceStack source, Team target) throws CommandSyntaxException {
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        ServerPlayer player = source.m_230896_();
        if (player == null) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team playerTeamRaw = FTBTeamsAPI.getPlayerTeam(player.m_20148_());
        if (playerTeamRaw == null || !(playerTeamRaw instanceof PartyTeam playerTeam)) return false;

        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to unally teams!"));
            return false;
        }

        if (target == null || !(target instanceof PartyTeam targetTeam)) {
            source.m_81352_(Component.m_237113_("Target must be a party team!"));
            return false;
        }

        if (playerTeam.getId().equals(targetTeam.getId())) {
            source.m_81352_(Component.m_237113_("Cannot unally team from itself!"));
            return false;
        }

        Collection<UUID> members = targetTeam.getMembers();
        List<GameProfile> membersToUnally = new ArrayList<>();

        for (UUID memberId : members) {
            // Only target members that the caller's team currently treats as allies are collected.
            // Example: a target of A, B and C with only B allied removes B and reports 1 member.
            if (playerTeam.isAlly(memberId)) {
                Component nameComponent = manager.getName(memberId);
                String name = nameComponent != null ? nameComponent.getString() : memberId.toString();
                membersToUnally.add(new GameProfile(memberId, name));
            }
        }

        if (membersToUnally.isEmpty()) {
            source.m_81352_(Component.m_237113_("No members of that team are currently allies!"));
            return false;
        }

        playerTeam.removeAlly(source, membersToUnally);
        source.m_81354_(Component.m_237113_("Unallied team " + targetTeam.getDisplayName() + " (" + membersToUnally.size() + " members)"), true);
        return true;
    }

    public static boolean breakAlliance(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        Team teamRaw = FTBTeamsAPI.getPlayerTeam(player.m_20148_());
        if (teamRaw == null || !(teamRaw instanceof PartyTeam team)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to break alliances!"));
            return false;
        }

        // Keeps only entries whose rank counts as ally but does not pass the MEMBER check, so the
        // team's own members are never removed as allies.
        Map<UUID, TeamRank> ranked = team.getRanked(TeamRank.ALLY);
        List<GameProfile> allies = new ArrayList<>();

        for (Map.Entry<UUID, TeamRank> entry : ranked.entrySet()) {
            UUID allyId = entry.getKey();
            TeamRank rank = entry.getValue();
            if (rank.isAlly() && !rank.is(TeamRank.MEMBER)) {
                String name = team.manager.getName(allyId).getString();
                allies.add(new GameProfile(allyId, name));
            }
        }

        if (allies.isEmpty()) {
            source.m_81352_(Component.m_237113_("Your team has no allies!"));
            return false;
        }

        // Removes every collected ally in one call. Example: a team with allies X and Y and member
        // M loses X and Y and keeps M.
        team.removeAlly(source, allies);
        source.m_81354_(Component.m_237113_("Broke all alliances!"), true);
        return true;
    }
}
