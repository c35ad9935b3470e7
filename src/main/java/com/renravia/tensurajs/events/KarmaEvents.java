/*
 * Refreshes a player's karma colour on login, respawn and death, sets their tab-list name from
 * KarmaColors, and registers a drop rule for the inventory on death. Every handler first requires
 * a ServerPlayer whose persistent data passes the m_128441_ check for the
 * "tensurajs_karma_initialized" key, so players without that marker are left untouched.
 * KarmaColors does the colour and name work; the karma value is read through KarmaCapability.
 */
package com.renravia.tensurajs.events;

import com.renravia.tensurajs.capability.karma.IKarmaCapability;
import com.renravia.tensurajs.capability.karma.KarmaCapability;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import obf.DropRules;
import obf.KarmaColors;

@Mod.EventBusSubscriber(modid = "tensurajs")
public class KarmaEvents {

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                KarmaColors.updatePlayerColor(player);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                KarmaColors.updatePlayerColor(player);
            }
        }
    }

    /**
     * HIGH priority lets this listener run before normal-priority LivingDeathEvent listeners, so
     * the colour update and the rule registration happen first.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof ServerPlayer player) {
            if (player.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                KarmaColors.updatePlayerColor(player);

                // Register an inventory rule for this player unless karma is below -4
                IKarmaCapability karmaCap = KarmaCapability.getCapability(player);
                if (karmaCap != null) {
                    int karma = karmaCap.getKarma();
                    // The identifier string is captured once here; the rule's predicate compares
                    // each later player's string with it, so the rule applies only to this player.
                    String playerId = player.m_20148_().toString();

                    // Karma of -4 still registers a rule; -5 or lower does not. The rule asks the
                    // karma again at each death, so a rule from an earlier death keeps nothing once
                    // the karma has fallen below -4.
                    if (karma >= -4) {
                        // The predicate also checks that the capability is non-null before reading
                        // karma, because a player with no capability would otherwise throw inside
                        // the rule.
                        DropRules.registerInventoryRule(
                                new DropRules.InventoryRule(p -> p.m_20148_().toString().equals(playerId)
                                        && KarmaCapability.getCapability(p) != null && KarmaCapability.getCapability(p).getKarma() >= -4));
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                Component name = KarmaColors.getFormattedName(player);
                // If no formatted name is returned, the event keeps the display name it already
                // had.
                if (name != null) {
                    event.setDisplayName(name);
                }
            }
        }
    }
}
