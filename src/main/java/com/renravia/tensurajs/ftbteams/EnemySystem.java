/*
 * Keeps per-team enemy marks and answers enemy queries for FTB Teams party teams. Two static maps,
 * keyed by the marking team's id, hold marked teams and marked individual players. They live only
 * in memory, and a mark is one-way, so A marking B says nothing about B marking A. The command
 * methods check for a party team and for officer or owner rank through AllyIntegrationHandler, and
 * refuse to unmark while WarSystem reports the teams at war. They then update the maps through the
 * raw setters. isEnemyDuringWar adds the war check on top of isEnemy.
 */
package com.renravia.tensurajs.ftbteams;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;
import dev.ftb.mods.ftbteams.data.TeamManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class EnemySystem {
    /**
     * Maps a marking team's id to the ids of teams it has marked. Sets are removed when they
     * become empty, so a present key always holds at least one entry.
     */
    private static final Map<UUID, Set<UUID>> teamEnemies = new HashMap<>();
    /**
     * Maps a marking team's id to the UUIDs of individually marked players, under the same
     * empty-set rule.
     */
    private static final Map<UUID, Set<UUID>> individualEnemies = new HashMap<>();

    /**
     * Adding the same mark twice is harmless because the set ignores duplicates. Removing a mark
     * that was never set does nothing.
     */
    public static void setTeamEnemy(UUID team1, UUID team2, boolean enemy) {
        if (enemy) {
            teamEnemies.computeIfAbsent(team1, k -> new HashSet<>()).add(team2);
        } else {
            Set<UUID> enemies = teamEnemies.get(team1);
            if (enemies != null) {
                enemies.remove(team2);
                if (enemies.isEmpty()) {
                    teamEnemies.remove(team1);
                }
            }
        }
    }

    public static void setIndividualEnemy(UUID teamId, UUID target, boolean enemy) {
        if (enemy) {
            individualEnemies.computeIfAbsent(teamId, k -> new HashSet<>()).add(target);
        } else {
            Set<UUID> enemies = individualEnemies.get(teamId);
            if (enemies != null) {
                enemies.remove(target);
                if (enemies.isEmpty()) {
                    individualEnemies.remove(teamId);
                }
            }
        }
    }

    /**
     * team1 is a team id while player2 is a player id. An individual mark is checked first and
     * does not need player2 to be in any team. A team mark only applies when player2 resolves to a
     * team.
     */
    public static boolean isEnemy(UUID team1, UUID player2) {
        if (!FTBTeamsAPI.isManagerLoaded()) return false;
        FTBTeamsAPI.getManager();
        Team team2 = FTBTeamsAPI.getPlayerTeam(player2);

        // Check individual enemies
        Set<UUID> enemies = individualEnemies.get(team1);
        if (enemies != null && enemies.contains(player2)) {
            return true;
        }

        // Check team enemies
        if (team2 != null) {
            enemies = teamEnemies.get(team1);
            if (enemies != null && enemies.contains(team2.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gives true only when player2 has a team, WarSystem reports the two teams at war, and isEnemy
     * also finds a mark. War alone does not make anyone an enemy.
     */
    public static boolean isEnemyDuringWar(UUID team1, UUID player2) {
        if (!FTBTeamsAPI.isManagerLoaded()) return false;
        Team team2 = FTBTeamsAPI.getPlayerTeam(player2);
        if (team2 == null) return false;
        if (!WarSystem.isAtWar(team1, team2.getId())) return false;
        return isEnemy(team1, player2);
    }

    /**
     * Adding a mark is allowed at any time, during war or not, and the target is not checked for
     * being online or in a team. The check order decides which error the caller sees first.
     */
    public static boolean addEnemy(CommandSourceStack source, UUID target) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team team = FTBTeamsAPI.getPlayerTeam(player.m_20148_());
        if (team == null || !(team instanceof PartyTeam)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        PartyTeam party = (PartyTeam) team;
        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to mark enemies!"));
            return false;
        }

        setIndividualEnemy(party.getId(), target, true);
        source.m_81354_(Component.m_237113_("Marked " + manager.getName(target).getString() + " as enemy."), true);
        return true;
    }

    public static boolean removeEnemy(CommandSourceStack source, UUID target) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team team = FTBTeamsAPI.getPlayerTeam(player.m_20148_());
        if (team == null || !(team instanceof PartyTeam)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        PartyTeam party = (PartyTeam) team;
        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to unmark enemies!"));
            return false;
        }

        // Unmarking is blocked only when the target currently has a team at war with this party; a
        // target without a team can always be unmarked.
        Team enemyTeam = FTBTeamsAPI.getPlayerTeam(target);
        if (enemyTeam != null && WarSystem.isAtWar(party.getId(), enemyTeam.getId())) {
            source.m_81352_(Component.m_237113_("Cannot unmark enemy during active war!"));
            return false;
        }

        setIndividualEnemy(party.getId(), target, false);
        source.m_81354_(Component.m_237113_("Unmarked " + manager.getName(target).getString() + " as enemy."), true);
        return true;
    }

    public static boolean listEnemies(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team team = FTBTeamsAPI.getPlayerTeam(player.m_20148_());
        if (team == null || !(team instanceof PartyTeam)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        PartyTeam party = (PartyTeam) team;
        UUID teamId = party.getId();
        List<String> enemyList = new ArrayList<>();

        // Individual entries come first in the output, then team entries.
        Set<UUID> individuals = individualEnemies.get(teamId);
        if (individuals != null) {
            for (UUID id : individuals) {
                enemyList.add(manager.getName(id).getString() + " (individual)");
            }
        }

        Set<UUID> teams = teamEnemies.get(teamId);
        if (teams != null) {
            for (UUID enemyTeamId : teams) {
                Team enemyTeam = manager.getTeamByID(enemyTeamId);
                // Marked teams that no longer resolve by id are left out of the listing but stay
                // in the map.
                if (enemyTeam != null) {
                    enemyList.add(enemyTeam.getName().getString() + " (team)");
                }
            }
        }

        // An empty listing still counts as success and returns true.
        if (enemyList.isEmpty()) {
            source.m_81354_(Component.m_237113_("No enemies marked."), false);
        } else {
            source.m_81354_(Component.m_237113_("Enemies: " + String.join(", ", enemyList)), false);
        }
        return true;
    }

    /**
     * Command form of the team mark. The caller's party and rank are checked before the target.
     * Only clearing a mark is refused during war, so an enemy team can still be marked mid-war.
     */
    public static boolean setTeamEnemy(CommandSourceStack source, Team enemy, boolean state) {
        ServerPlayer player = source.m_230896_();
        if (player == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        FTBTeamsAPI.getManager();
        Team myTeam = FTBTeamsAPI.getPlayerTeam(player.m_20148_());
        if (myTeam == null || !(myTeam instanceof PartyTeam)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        PartyTeam party = (PartyTeam) myTeam;
        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner!"));
            return false;
        }

        if (enemy == null || !(enemy instanceof PartyTeam)) {
            source.m_81352_(Component.m_237113_("Target must be a party team!"));
            return false;
        }

        PartyTeam enemyParty = (PartyTeam) enemy;
        if (!state && WarSystem.isAtWar(party.getId(), enemyParty.getId())) {
            source.m_81352_(Component.m_237113_("Cannot unmark enemy team during active war!"));
            return false;
        }

        setTeamEnemy(party.getId(), enemyParty.getId(), state);
        source.m_81354_(Component.m_237113_("Team " + enemyParty.getName().getString() + " " + (state ? "marked" : "unmarked") + " as enemy."), true);
        return true;
    }
}
