package com.renravia.tensurajs.bindings;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;
import obf.FlightApi;

/**
 * Minimal API for blocking Tensura race/skill flight.
 */
public class TensuraFlightBinding {

    /**
     * Block a specific race from flying
     */
    public static void blockRaceFlight(String raceId, Predicate<Object> condition) {
        // The registered callback receives the raw player and hands the script a wrapped one. An
        // exception from the condition is logged to stderr and answered as false. Errors are not
        // caught.
        FlightApi.registerRaceFlightBlocker(raceId, player -> {
            try {
                // Wrap player for JS access
                Object wrappedPlayer = EntityWrapper.wrap(player);
                return condition.test(wrappedPlayer);
            } catch (Exception e) {
                System.err.println("[TensuraJS] Error in race flight blocker: " + e.getMessage());
                return false;
            }
        });
    }

    /**
     * Block flight granted by a specific skill
     */
    public static void blockSkillFlight(String skillId, Predicate<Object> condition) {
        // This uses the same wrapping and error rule as blockRaceFlight, keyed by skill id.
        FlightApi.registerSkillFlightBlocker(skillId, player -> {
            try {
                // Wrap player for JS access
                Object wrappedPlayer = EntityWrapper.wrap(player);
                return condition.test(wrappedPlayer);
            } catch (Exception e) {
                System.err.println("[TensuraJS] Error in skill flight blocker: " + e.getMessage());
                return false;
            }
        });
    }

    /**
     * Block all Tensura flight under certain conditions
     */
    public static void blockAllFlight(Predicate<Object> condition) {
        // This uses the same wrapping and error rule, but has no race or skill key.
        FlightApi.registerGlobalFlightBlocker(player -> {
            try {
                // Wrap player for JS access
                Object wrappedPlayer = EntityWrapper.wrap(player);
                return condition.test(wrappedPlayer);
            } catch (Exception e) {
                System.err.println("[TensuraJS] Error in global flight blocker: " + e.getMessage());
                return false;
            }
        });
    }

    /**
     * Check if a player has a specific skill
     */
    public static boolean hasSkill(Object player, String skillId) {
        // Use EntityWrapper.wrap to handle the object
        EntityWrapper wrapper = EntityWrapper.wrap(player);
        // Anything that does not wrap to a Player gives false before FlightApi is consulted.
        if (!(wrapper.getEntity() instanceof Player realPlayer)) {
            return false;
        }
        return FlightApi.hasSkill(realPlayer, skillId);
    }

    /**
     * Check if a player has any of the specified skills
     */
    public static boolean hasAnySkill(Object player, String... skillIds) {
        EntityWrapper wrapper = EntityWrapper.wrap(player);
        if (!(wrapper.getEntity() instanceof Player realPlayer)) {
            return false;
        }
        return FlightApi.hasAnySkill(realPlayer, skillIds);
    }

    /**
     * Check if a player has all of the specified skills
     */
    public static boolean hasAllSkills(Object player, String... skillIds) {
        EntityWrapper wrapper = EntityWrapper.wrap(player);
        if (!(wrapper.getEntity() instanceof Player realPlayer)) {
            return false;
        }
        return FlightApi.hasAllSkills(realPlayer, skillIds);
    }

    /**
     * Remove a race flight blocker
     */
    public static void removeRaceFlightBlocker(String raceId) {
        FlightApi.removeRaceFlightBlocker(raceId);
    }

    /**
     * Remove a skill flight blocker
     */
    public static void removeSkillFlightBlocker(String skillId) {
        FlightApi.removeSkillFlightBlocker(skillId);
    }

    /**
     * Clear all flight blockers
     */
    public static void clearAllFlightBlockers() {
        FlightApi.clearAllBlockers();
    }
}
