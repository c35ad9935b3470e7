/*
 * Exposes soul-quality reads and writes to scripts by turning any object EntityWrapper accepts
 * into a server-side player and handing the work to SoulQualityData. Every method runs the same
 * guard chain: a null input, a non-Player entity, a player that is not a ServerPlayer, or a null
 * result from m_20194_() or m_129783_() makes it return 0 or false, or do nothing. The ServerLevel
 * from m_129783_() and the value of m_20148_() are the two keys passed to SoulQualityData. The
 * setter and the clear method print a line to standard output, while the getters stay silent.
 */
package com.renravia.tensurajs.bindings;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;
import obf.SoulQualityData;

/**
 * BindingClass wrapper for Soul Quality operations
 */
public class BetterSoulQualityBinding {

    /**
     * Set a player's base soul quality value
     */
    public static void setBaseSoulQuality(Object playerObj, int value) {
        // A null input does nothing and throws no exception, so a script can pass a missing player
        // safely.
        if (playerObj == null) return;

        EntityWrapper wrapper = EntityWrapper.wrap(playerObj);
        Entity entity = wrapper.getEntity();

        // A non-player entity is ignored rather than reported as an error.
        if (!(entity instanceof Player)) {
            return;
        }

        Player player = (Player) entity;

        // Only ServerPlayer instances reach SoulQualityData, so any other Player subtype falls
        // through and nothing is written.
        if (player instanceof net.minecraft.server.level.ServerPlayer) {
            net.minecraft.server.level.ServerPlayer serverPlayer = (net.minecraft.server.level.ServerPlayer) player;
            // Both calls are checked for null before the ServerLevel they yield is used as the
            // storage key.
            if (serverPlayer.m_20194_() != null && serverPlayer.m_20194_().m_129783_() != null) {
                SoulQualityData.setBaseSoulQuality(
                    serverPlayer.m_20194_().m_129783_(),
                    serverPlayer.m_20148_(),
                    value
                );
                System.out.println("[TensuraJS] Set base soul quality for " +
                                 serverPlayer.m_7755_().getString() + " to: " + value);
            }
        }
    }

    /**
     * Get a player's base soul quality value
     */
    public static int getBaseSoulQuality(Object playerObj) {
        // Returns 0 for a null input, so callers cannot tell a missing player from a stored base
        // quality of 0.
        if (playerObj == null) return 0;

        EntityWrapper wrapper = EntityWrapper.wrap(playerObj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return 0;
        }

        Player player = (Player) entity;

        if (player instanceof net.minecraft.server.level.ServerPlayer) {
            net.minecraft.server.level.ServerPlayer serverPlayer = (net.minecraft.server.level.ServerPlayer) player;
            if (serverPlayer.m_20194_() != null && serverPlayer.m_20194_().m_129783_() != null) {
                return SoulQualityData.getBaseSoulQuality(
                    serverPlayer.m_20194_().m_129783_(),
                    serverPlayer.m_20148_()
                );
            }
        }
        // Reached when the Player is not a ServerPlayer or when the level lookup yields null.
        return 0;
    }

    /**
     * Get a player's ultimate count
     */
    public static int getUltimateCount(Object playerObj) {
        if (playerObj == null) return 0;

        EntityWrapper wrapper = EntityWrapper.wrap(playerObj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return 0;
        }

        Player player = (Player) entity;

        if (player instanceof net.minecraft.server.level.ServerPlayer) {
            net.minecraft.server.level.ServerPlayer serverPlayer = (net.minecraft.server.level.ServerPlayer) player;
            if (serverPlayer.m_20194_() != null && serverPlayer.m_20194_().m_129783_() != null) {
                // Unlike the base-quality calls, which are static, this fetches the
                // SoulQualityData instance for the level and asks it for the count stored under
                // m_20148_().
                return SoulQualityData.get(serverPlayer.m_20194_().m_129783_())
                    .getUltimateCount(serverPlayer.m_20148_());
            }
        }
        return 0;
    }

    /**
     * Check if player can still obtain ultimates
     */
    public static boolean canObtainUltimate(Object playerObj) {
        if (playerObj == null) return false;

        EntityWrapper wrapper = EntityWrapper.wrap(playerObj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return false;
        }

        Player player = (Player) entity;

        if (player instanceof net.minecraft.server.level.ServerPlayer) {
            net.minecraft.server.level.ServerPlayer serverPlayer = (net.minecraft.server.level.ServerPlayer) player;
            if (serverPlayer.m_20194_() != null && serverPlayer.m_20194_().m_129783_() != null) {
                // The level is held in a local because canObtainUltimate uses it twice: to fetch
                // the instance and again as an argument.
                net.minecraft.server.level.ServerLevel level = serverPlayer.m_20194_().m_129783_();
                return SoulQualityData.get(level).canObtainUltimate(level, serverPlayer.m_20148_());
            }
        }
        return false;
    }

    /**
     * Clear a player's ultimate skills
     */
    public static void clearPlayerUltimateSkills(Object playerObj) {
        if (playerObj == null) return;

        EntityWrapper wrapper = EntityWrapper.wrap(playerObj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return;
        }

        Player player = (Player) entity;

        if (player instanceof net.minecraft.server.level.ServerPlayer) {
            net.minecraft.server.level.ServerPlayer serverPlayer = (net.minecraft.server.level.ServerPlayer) player;
            if (serverPlayer.m_20194_() != null && serverPlayer.m_20194_().m_129783_() != null) {
                SoulQualityData.get(serverPlayer.m_20194_().m_129783_())
                    .clearPlayerUltimateSkills(serverPlayer.m_20148_());
                // Printed only after the clear call returns, so no message appears when any guard
                // fails.
                System.out.println("[TensuraJS] Cleared ultimate skills for " +
                                 serverPlayer.m_7755_().getString());
            }
        }
    }
}
