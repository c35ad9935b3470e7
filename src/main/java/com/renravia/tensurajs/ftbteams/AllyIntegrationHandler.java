/*
 * Decides whether two players count as allies and gathers ally sets, combining the scoreboard
 * PlayerTeam of online players with FTB Teams membership and ally lists. areFTBTeamsAllies runs
 * its tests in order: scoreboard team, same FTB team, direct ally status, then member ally status.
 * It returns at the first match and logs which test applied. The other helpers answer membership,
 * collect every ally of one player, and check officer or owner rank, which EnemySystem uses to
 * gate its commands. Every query returns false or an empty set when the FTB Teams manager is not
 * loaded.
 */
package com.renravia.tensurajs.ftbteams;

import com.renravia.tensurajs.TensuraJS;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.Team;
import dev.ftb.mods.ftbteams.data.TeamManager;
import dev.ftb.mods.ftbteams.data.TeamRank;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AllyIntegrationHandler {

    /**
     * Called from FTBTeamsIntegration during setup. Its body is empty, so the call only loads this
     * class.
     */
    public static void register() {
    }


    public static boolean areFTBTeamsAllies(UUID player1, UUID player2) {
        // A player is never treated as their own ally, and a null id on either side gives false.
        if (player1 == null || player2 == null || player1.equals(player2)) return false;

        try {

            if (FTBTeamsAPI.isManagerLoaded()) {
                ServerPlayer p1 = FTBTeamsAPI.getManager().getServer().m_6846_().m_11259_(player1);
                ServerPlayer p2 = FTBTeamsAPI.getManager().getServer().m_6846_().m_11259_(player2);

                // The scoreboard test applies only when both players resolve through the server's
                // player lookup; otherwise control falls through to the FTB Teams checks.
                if (p1 != null && p2 != null) {
                    PlayerTeam t1 = p1.m_36329_().m_83500_(p1.m_6302_());
                    PlayerTeam t2 = p2.m_36329_().m_83500_(p2.m_6302_());
                    if (t1 != null && t2 != null && t1.equals(t2)) {
                        TensuraJS.LOGGER.debug("AllyIntegrationHandler: {} and {} are allies via vanilla team {}",
                                p1.m_7755_().getString(), p2.m_7755_().getString(), t1.m_5758_());
                        return true;
                    }
                }
            }


            // This is also reached when the scoreboard teams differed, so the FTB Teams tests
            // below still need a loaded manager.
            if (!FTBTeamsAPI.isManagerLoaded()) {
                return false;
            }

            TeamManager manager = FTBTeamsAPI.getManager();
            Team team1 = FTBTeamsAPI.getPlayerTeam(player1);
            Team team2 = FTBTeamsAPI.getPlayerTeam(player2);

            if (team1 == null || team2 == null) {
                return false;
            }


            if (team1.getId().equals(team2.getId())) {
                TensuraJS.LOGGER.debug("AllyIntegrationHandler: {} and {} are allies via same FTBTeam {}",
                        manager.getName(player1).getString(),
                        manager.getName(player2).getString(),
                        team1.getName().getString());
                return true;
            }


            // Checked in both directions because each team keeps its own ally list; either side
            // naming the other is enough.
            if (team1.isAlly(player2) || team2.isAlly(player1)) {
                TensuraJS.LOGGER.debug("AllyIntegrationHandler: {} and {} are allies via FTBTeam ally status",
                        manager.getName(player1).getString(),
                        manager.getName(player2).getString());
                return true;
            }


            // Example: if team1 lists Bob as an ally and Bob belongs to team2, player2 counts as
            // an ally of player1 even when player2 is not named. The second loop covers the
            // reverse direction.
            for (UUID m2 : team2.getMembers()) {
                if (team1.isAlly(m2)) {
                    TensuraJS.LOGGER.debug("AllyIntegrationHandler: {} and {} are allies via team member ally status",
                            manager.getName(player1).getString(),
                            manager.getName(player2).getString());
                    return true;
                }
            }

            for (UUID m1 : team1.getMembers()) {
                if (team2.isAlly(m1)) {
                    TensuraJS.LOGGER.debug("AllyIntegrationHandler: {} and {} are allies via team member ally status",
                            manager.getName(player1).getString(),
                            manager.getName(player2).getString());
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            TensuraJS.LOGGER.warn("AllyIntegrationHandler: Error checking ally status: " + e.getMessage(), e);
            return false;
        }
    }


    public static boolean isFTBTeamMember(UUID playerId) {
        if (playerId == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        Team team = FTBTeamsAPI.getPlayerTeam(playerId);
        if (team != null && team.isMember(playerId)) {
            return true;
        }
        return false;
    }


    public static Set<UUID> getFTBTeamAllies(UUID playerId) {
        Set<UUID> allies = new HashSet<>();
        if (playerId == null) return allies;
        if (!FTBTeamsAPI.isManagerLoaded()) return allies;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team team = FTBTeamsAPI.getPlayerTeam(playerId);
        if (team == null) return allies;


        // The set begins with the player's own team members. The loops below only add, and the
        // HashSet drops duplicates.
        allies.addAll(team.getMembers());


        for (UUID otherPlayer : manager.getKnownPlayers().keySet()) {
            if (otherPlayer.equals(playerId)) continue;
            if (team.isAlly(otherPlayer)) {
                allies.add(otherPlayer);
            }
        }


        // One allied member is enough to pull in a whole other team. If team lists Bob and Bob's
        // team also has Cara, both Bob and Cara are added, and the inner loop breaks after the
        // first match.
        for (Team otherTeam : manager.getTeams()) {
            if (otherTeam.getId().equals(team.getId())) continue;
            for (UUID member : otherTeam.getMembers()) {
                if (team.isAlly(member)) {

                    allies.addAll(otherTeam.getMembers());
                    break;
                }
            }
        }

        return allies;
    }


    public static boolean isTeamOfficerOrOwner(UUID playerId) {
        if (playerId == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        Team team = FTBTeamsAPI.getPlayerTeam(playerId);
        if (team == null) return false;

        // Only the highest rank the team gives this player is checked, so that rank alone decides
        // officer or owner status.
        TeamRank rank = team.getHighestRank(playerId);
        if (rank != null && (rank.isOfficer() || rank.isOwner())) {
            return true;
        }
        return false;
    }
}
