package com.renravia.tensurajs.ftbchunks;

import com.renravia.tensurajs.TensuraJS;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Simple storage for team magicules using a HashMap
 * This provides a basic magicule storage system for teams
 */
public class TeamMagiculeStorage {
    /**
     * Balances are keyed by team UUID, and a team with no entry reads as 0.0. The map is private
     * and only this class writes it, so balances exist only in memory.
     */
    private static final Map<UUID, Double> teamMagiculeStorage = new HashMap<>();
    /**
     * Every stored total stays at or below this bound. Long.MAX_VALUE converted to double is 2^63,
     * about 9.22e18.
     */
    private static final double MAX_MAGICULES = (double) Long.MAX_VALUE;
    
    /**
     * Add magicules to a team
     * @param teamId The team ID
     * @param amount Amount to add
     * @return true if successful
     */
    public static boolean addMagicules(UUID teamId, double amount) {
        if (teamId == null) {
            return false;
        }
        
        double current = teamMagiculeStorage.getOrDefault(teamId, 0.0);
        double actualAdd = amount;
        
        // Cap the addition so the total does not exceed the maximum
        if (current + actualAdd > MAX_MAGICULES) {
            // Only the remaining headroom is added. If the team already holds the maximum, the
            // headroom is 0, so the call returns false and the total is left unchanged.
            actualAdd = MAX_MAGICULES - current;
            if (actualAdd <= 0) {
                return false;
            }
        }
        
        teamMagiculeStorage.put(teamId, current + actualAdd);
        TensuraJS.LOGGER.debug("Added {} magicules to team {} (total: {})", actualAdd, teamId, current + actualAdd);
        return true;
    }
    
    /**
     * Remove magicules from a team
     * @param teamId The team ID
     * @param amount Amount to remove
     * @return true if successful
     */
    public static boolean removeMagicules(UUID teamId, double amount) {
        if (teamId == null) {
            return false;
        }
        
        double current = teamMagiculeStorage.getOrDefault(teamId, 0.0);
        // A short balance fails the whole call and nothing is removed. A team with no entry holds
        // 0.0, so removing any positive amount from it fails.
        if (current < amount) {
            return false;
        }
        
        teamMagiculeStorage.put(teamId, current - amount);
        TensuraJS.LOGGER.debug("Removed {} magicules from team {} (remaining: {})", amount, teamId, current - amount);
        return true;
    }
    
    /**
     * Get magicules stored in a team
     * @param teamId The team ID
     * @return Amount of magicules
     */
    public static double getMagicules(UUID teamId) {
        // A null id reads as an empty balance instead of throwing.
        if (teamId == null) {
            return 0.0;
        }
        return teamMagiculeStorage.getOrDefault(teamId, 0.0);
    }
    
    /**
     * Set magicules for a team
     * @param teamId The team ID
     * @param amount Amount to set
     */
    public static void setMagicules(UUID teamId, double amount) {
        if (teamId == null) {
            return;
        }
        
        // Clamp to the range [0, max]
        double clamped = amount;
        if (clamped > MAX_MAGICULES) {
            clamped = MAX_MAGICULES;
        }
        if (clamped < 0.0) {
            clamped = 0.0;
        }
        teamMagiculeStorage.put(teamId, clamped);
    }
    
    /**
     * Get magicules from team for a player (if they're in a team)
     * @param playerUUID The player's UUID
     * @return Amount of magicules
     */
    public static double getTeamMagiculesForPlayer(UUID playerUUID) {
        // Returns 0.0 before touching team data while the FTB Teams manager is not loaded.
        if (!FTBTeamsAPI.isManagerLoaded()) {
            return 0.0;
        }
        
        Team team = FTBTeamsAPI.getPlayerTeam(playerUUID);
        // Only party teams have a balance here, and every other team kind reads as 0.0. The
        // balance is keyed by the party's id, so all members of a party share one balance.
        if (team == null || !(team instanceof PartyTeam party)) {
            return 0.0;
        }
        
        // Get magicules from party team's HashMap storage
        return getMagicules(party.getId());
    }
}
