/*
 * Forwards four FTB Teams events to WebhookSystem: a player joining or leaving a party team, and
 * allies being added or removed. register looks up each event as a public static field of
 * TeamEvent by name and reflectively calls its register(Consumer) method with one of the handlers
 * below. Each handler ignores teams that are not party teams and turns its event into a short text
 * for that team's webhook. register must be called before these events fire for the handlers to
 * see them.
 */
package com.renravia.tensurajs.ftbteams;

import com.renravia.tensurajs.TensuraJS;
import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.event.TeamAllyEvent;
import dev.ftb.mods.ftbteams.event.TeamEvent;

import java.util.Collection;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Sends webhook notifications by listening to FTB Teams events
 */
public class WebhookEventHandler {

    /**
     * Register all webhook event handlers using reflection
     */
    public static void register() {
        try {
            // Get TeamEvent class and its fields using reflection
            Class<?> eventClass = TeamEvent.class;

            // A missing field throws before any handler is registered. The later lookups are then
            // skipped, and the whole setup is logged as one error.
            Object playerJoinedPartyEvent = eventClass.getField("PLAYER_JOINED_PARTY").get(null);
            Object playerLeftPartyEvent = eventClass.getField("PLAYER_LEFT_PARTY").get(null);
            Object addAllyEvent = eventClass.getField("ADD_ALLY").get(null);
            Object removeAllyEvent = eventClass.getField("REMOVE_ALLY").get(null);

            // Register handlers using reflection
            registerEvent(playerJoinedPartyEvent, WebhookEventHandler::onPlayerJoinedParty);
            registerEvent(playerLeftPartyEvent, WebhookEventHandler::onPlayerLeftParty);
            registerEvent(addAllyEvent, WebhookEventHandler::onTeamAllyAdded);
            registerEvent(removeAllyEvent, WebhookEventHandler::onTeamAllyRemoved);

        } catch (Exception e) {
            TensuraJS.LOGGER.error("Failed to register webhook event handlers: " + e.getMessage(), e);
        }
    }

    /**
     * Register an event handler by invoking register(Consumer) via reflection
     */
    private static <T> void registerEvent(Object event, Consumer<T> handler) {
        try {
            Class<?> eventClass = event.getClass();
            // This needs a public method named register that takes exactly a Consumer. A failure
            // here is only warned, so the other registrations still go ahead. The generic T is
            // unchecked, so each handler's parameter type must match its event's type or a
            // ClassCastException surfaces when the event fires.
            java.lang.reflect.Method registerMethod = eventClass.getMethod("register", Consumer.class);
            registerMethod.invoke(event, handler);
        } catch (Exception e) {
            // Log but don't crash
            TensuraJS.LOGGER.warn("Failed to register event handler via reflection: " + e.getMessage());
        }
    }

    /**
     * Handle when a player joins a party team
     */
    private static void onPlayerJoinedParty(PlayerJoinedPartyTeamEvent event) {
        if (!(event.getTeam() instanceof PartyTeam team)) {
            return;
        }

        ServerPlayer player = event.getPlayer();
        // The name falls back to "Unknown" when the event carries no player.
        String playerName = (player != null) ? player.m_7755_().getString() : "Unknown";

        WebhookSystem.sendJoinWebhook(team.getId(), playerName);
    }

    /**
     * Handle when a player leaves a party team
     */
    private static void onPlayerLeftParty(PlayerLeftPartyTeamEvent event) {
        if (!(event.getTeam() instanceof PartyTeam team)) {
            return;
        }

        UUID teamId = team.getId();
        UUID playerId = event.getPlayerId();
        // The event supplies only the player's ID, so the name is looked up through the team
        // manager.
        String playerName = team.manager.getName(playerId).getString();

        WebhookSystem.sendLeaveWebhook(teamId, playerName);
    }

    /**
     * Handle when a team ally is added
     */
    private static void onTeamAllyAdded(TeamAllyEvent event) {
        if (!(event.getTeam() instanceof PartyTeam ownTeam)) {
            return;
        }

        UUID ownTeamId = ownTeam.getId();

        StringBuilder allyListBuilder = new StringBuilder("Allied: ");
        Collection<GameProfile> players = event.getPlayers();

        for (GameProfile profile : players) {
            // "Allied: " is 8 characters, so a comma is added only after the first name. Players
            // Ann and Bo give "Allied: Ann, Bo", and no players gives just "Allied: ".
            if (allyListBuilder.length() > 8) {
                allyListBuilder.append(", ");
            }
            allyListBuilder.append(profile.getName());
        }

        WebhookSystem.sendAllyWebhook(ownTeamId, allyListBuilder.toString());
    }

    /**
     * Handle when a team ally is removed
     */
    private static void onTeamAllyRemoved(TeamAllyEvent event) {
        if (!(event.getTeam() instanceof PartyTeam ownTeam)) {
            return;
        }

        UUID ownTeamId = ownTeam.getId();

        StringBuilder unallyListBuilder = new StringBuilder("Unallied: ");
        Collection<GameProfile> players = event.getPlayers();

        for (GameProfile profile : players) {
            // The separator rule is the same, with the 10-character "Unallied: " prefix. Removals
            // are also sent through sendAllyWebhook.
            if (unallyListBuilder.length() > 10) {
                unallyListBuilder.append(", ");
            }
            unallyListBuilder.append(profile.getName());
        }

        WebhookSystem.sendAllyWebhook(ownTeamId, unallyListBuilder.toString());
    }
}
