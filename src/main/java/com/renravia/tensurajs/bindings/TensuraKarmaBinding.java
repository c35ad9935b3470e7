package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.capability.karma.IKarmaCapability;
import com.renravia.tensurajs.capability.karma.KarmaCapability;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import obf.KarmaColors;

/**
 * KubeJS bindings for Karma system
 * Allows scripts to get/set player karma programmatically
 */
public class TensuraKarmaBinding {
    
    /**
     * Get a player's karma value
     * @param player The player
     * @return Karma value, or 0 if unavailable
     */
    public static int getKarma(Player player) {
        // Non-server players read as 0, the same as a missing capability, so 0 does not tell the
        // two cases apart.
        if (!(player instanceof ServerPlayer)) {
            return 0;
        }
        
        IKarmaCapability karma = KarmaCapability.getCapability(player);
        if (karma != null) {
            return karma.getKarma();
        }
        return 0;
    }
    
    /**
     * Set a player's karma value
     * @param player The player
     * @param value New karma value
     * @return True if successful
     */
    public static boolean setKarma(Player player, int value) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        
        IKarmaCapability karma = KarmaCapability.getCapability(player);
        if (karma != null) {
            // The karma value is stored even when the colour refresh below is skipped.
            karma.setKarma(value);
            // Update player color if system is initialized
            if (serverPlayer.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                // Runs after the change so the colour reflects the new value. Only the presence of
                // the "tensurajs_karma_initialized" key is checked, not its value.
                KarmaColors.updatePlayerColor(serverPlayer);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Add karma to a player
     * @param player The player
     * @param amount Amount to add
     * @return True if successful
     */
    public static boolean addKarma(Player player, int amount) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        
        IKarmaCapability karma = KarmaCapability.getCapability(player);
        if (karma != null) {
            // Same order as setKarma: change the value first, then refresh the colour if the key
            // is present.
            karma.addKarma(amount);
            // Update player color if system is initialized
            if (serverPlayer.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                KarmaColors.updatePlayerColor(serverPlayer);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Subtract karma from a player
     * @param player The player
     * @param amount Amount to subtract
     * @return True if successful
     */
    public static boolean subtractKarma(Player player, int amount) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        
        IKarmaCapability karma = KarmaCapability.getCapability(player);
        if (karma != null) {
            // Same order as setKarma: change the value first, then refresh the colour if the key
            // is present.
            karma.subtractKarma(amount);
            // Update player color if system is initialized
            if (serverPlayer.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                KarmaColors.updatePlayerColor(serverPlayer);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Check if player has green karma
     * @param player The player
     * @return True if karma is green
     */
    public static boolean isGreen(Player player) {
        if (!(player instanceof ServerPlayer)) {
            return false;
        }
        
        IKarmaCapability karma = KarmaCapability.getCapability(player);
        // Short-circuits, so a missing capability yields false instead of calling into it.
        return karma != null && karma.isGreen();
    }
    
    /**
     * Check if player has yellow karma
     * @param player The player
     * @return True if karma is yellow
     */
    public static boolean isYellow(Player player) {
        if (!(player instanceof ServerPlayer)) {
            return false;
        }
        
        IKarmaCapability karma = KarmaCapability.getCapability(player);
        return karma != null && karma.isYellow();
    }
    
    /**
     * Check if player has red karma
     * @param player The player
     * @return True if karma is red
     */
    public static boolean isRed(Player player) {
        if (!(player instanceof ServerPlayer)) {
            return false;
        }
        
        IKarmaCapability karma = KarmaCapability.getCapability(player);
        return karma != null && karma.isRed();
    }
    
    /**
     * Get the karma color name for a player
     * @param player The player
     * @return "green", "yellow", "red", or "white"
     */
    public static String getKarmaColor(Player player) {
        // Order matters: if more than one check is true, the first wins. "white" covers none being
        // true, including non-server players and a missing capability.
        if (isGreen(player)) {
            return "green";
        } else if (isYellow(player)) {
            return "yellow";
        } else if (isRed(player)) {
            return "red";
        }
        return "white";
    }
}
