/*
 * Runs wars between party teams, keeping three static maps keyed by team UUID: active wars,
 * pending requests, and cooldown end times in epoch milliseconds. A declaration or a raid stores a
 * WarRequest under the target team's ID. acceptWar, or tick once a raid's delay has passed, turns
 * that request into one WarInfo stored under both teams' IDs, marks the teams as enemies through
 * EnemySystem, and announces the war to online members and through WebhookSystem. ceaseWar, or
 * tick's expiry check, removes both entries and puts a 24-hour cooldown on both teams, which
 * mayStartWar then enforces. Every player command first checks the gamerule, that a player sent
 * it, that the team manager is loaded, and that the sender is an officer or owner of a party team.
 * tick must be called periodically for raids to start and for wars to end by time, and the get and
 * restore methods let the state be read out and put back.
 */
package com.renravia.tensurajs.ftbteams;

import com.renravia.tensurajs.TensuraJS;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;
import dev.ftb.mods.ftbteams.data.TeamManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/**
 * War system between party teams
 */
public class WarSystem {
    // Active wars between teams
    private static final Map<UUID, WarInfo> activeWars = new HashMap<>();

    // Pending war requests
    private static final Map<UUID, WarRequest> pendingRequests = new HashMap<>();

    // War cooldowns
    private static final Map<UUID, Long> warCooldowns = new HashMap<>();

    /**
     * War information class
     */
    public static class WarInfo {
        /**
         * Both IDs live in one instance that activeWars holds under each team's key, so a lookup
         * from either side sees the same start and end.
         */
        public final UUID team1Id, team2Id;
        public final long startTime;
        public final long endTime;

        /**
         * endTime is a fixed epoch-millisecond instant: for example, a start of 1,000 and a
         * duration of 259,200,000 (three days) give 259,201,000.
         */
        public WarInfo(UUID team1, UUID team2, long startTime, long duration) {
            this.team1Id = team1;
            this.team2Id = team2;
            this.startTime = startTime;
            this.endTime = startTime + duration;
        }

        /**
         * Uses strictly greater, so a war is still live at exactly endTime. Expired wars stay in
         * activeWars until tick removes them.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > endTime;
        }

        /**
         * Returns team1Id for any ID that is not team1Id, so an ID from neither side also yields
         * team1Id. Callers pass one of the two sides.
         */
        public UUID getEnemyTeam(UUID teamId) {
            return team1Id.equals(teamId) ? team2Id : team1Id;
        }
    }

    /**
     * War request information
     */
    public static class WarRequest {
        /**
         * fromTeamId is the sender, and the request is stored in pendingRequests under toTeamId,
         * so a team holds at most one incoming request.
         */
        public final UUID fromTeamId, toTeamId;
        public final long requestTime;
        public final boolean autoAccept;
        public final long autoAcceptTime;

        /**
         * Stamps the request with the current time; declareWar and raid create requests through
         * this constructor.
         */
        public WarRequest(UUID fromTeam, UUID toTeam, boolean autoAccept, long autoAcceptDelay) {
            this(fromTeam, toTeam, autoAccept, autoAcceptDelay, System.currentTimeMillis());
        }

        /** A request sent at requestTime, as one is restored from the save. */
        public WarRequest(UUID fromTeam, UUID toTeam, boolean autoAccept, long autoAcceptDelay, long requestTime) {
            this.fromTeamId = fromTeam;
            this.toTeamId = toTeam;
            this.requestTime = requestTime;
            this.autoAccept = autoAccept;
            // autoAcceptTime stays 0 for a plain declaration and is never read then, because
            // shouldAutoAccept short-circuits on autoAccept. A raid sent at 10,000 with a 300,000
            // delay fires from 310,000.
            this.autoAcceptTime = autoAccept ? requestTime + autoAcceptDelay : 0;
        }

        /**
         * Uses >=, so tick starts the war on its first pass at or after autoAcceptTime.
         */
        public boolean shouldAutoAccept() {
            return autoAccept && System.currentTimeMillis() >= autoAcceptTime;
        }
    }

    /**
     * Check if war system is enabled in level gamerules
     */
    public static boolean isWarEnabled(CommandSourceStack source) {
        // If either call in the chain returns null, the system counts as disabled instead of
        // throwing, so the gamerule is read only when both exist.
        if (source.m_81377_() == null || source.m_81377_().m_129783_() == null) return false;
        return source.m_81377_().m_129783_().m_46469_().m_46207_(FTBTeamsGamerules.WAR_SYSTEM_ENABLED);
    }

    /**
     * Declare war on another party team
     */
    public static boolean declareWar(CommandSourceStack source, Team targetTeam) {
        if (!isWarEnabled(source)) {
            source.m_81352_(Component.m_237113_("War system is disabled!"));
            return false;
        }

        // Without a player, and likewise without a loaded manager, the command returns false with
        // no message.
        ServerPlayer player = source.m_230896_();
        if (player == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team playerTeam = FTBTeamsAPI.getPlayerTeam(player.m_20148_());

        // The pattern binds ownTeam only for party teams; any other kind of team is rejected with
        // a message.
        if (!(playerTeam instanceof PartyTeam ownTeam)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to declare war!"));
            return false;
        }

        if (targetTeam == null || !(targetTeam instanceof PartyTeam)) {
            source.m_81352_(Component.m_237113_("Target must be a party team!"));
            return false;
        }

        PartyTeam enemyTeam = (PartyTeam) targetTeam;

        // Shared with raid: this rejects targeting one's own team, an existing live war with the
        // target, and an active cooldown on this team.
        if (!mayStartWar(source, ownTeam, enemyTeam, "Cannot declare war on yourself!")) {
            return false;
        }

        // Online enemy members are collected first because a declaration to a team with nobody
        // online is refused before any state changes.
        List<ServerPlayer> enemyOnlineMembers = new ArrayList<>();
        for (UUID memberId : enemyTeam.getMembers()) {
            ServerPlayer member = manager.getServer().m_6846_().m_11259_(memberId);
            if (member != null) enemyOnlineMembers.add(member);
        }

        if (enemyOnlineMembers.isEmpty()) {
            source.m_81352_(Component.m_237113_("No members of that team are online!"));
            return false;
        }

        // With autoAccept false, tick never starts this war; only the target's acceptWar does.
        // Putting the request under the target's ID replaces any earlier request to that team,
        // including a raid's.
        WarRequest request = new WarRequest(ownTeam.getId(), enemyTeam.getId(), false, 0);
        pendingRequests.put(enemyTeam.getId(), request);

        MutableComponent notification = Component.m_237113_("[WAR] " + ownTeam.getName().getString() +
                " has declared war on " + enemyTeam.getName().getString() + "!")
                .m_130940_(net.minecraft.ChatFormatting.RED);

        for (ServerPlayer member : enemyOnlineMembers) {
            member.m_213846_(notification);
        }
        // The webhook text loses its leading bracketed tag: the pattern strips a start-of-string
        // "[word] ", so "[WAR] A has declared war on B!" becomes "A has declared war on B!". Both
        // teams' webhooks receive it.
        for (UUID teamId : Arrays.asList(ownTeam.getId(), enemyTeam.getId())) {
            WebhookSystem.sendWarWebhook(teamId, notification.getString().replaceFirst("^\\[\\w+] ", ""));
        }

        // The declaring team's online members see the same notice; the enemy's were already
        // messaged above.
        for (UUID memberId : ownTeam.getMembers()) {
            ServerPlayer member = manager.getServer().m_6846_().m_11259_(memberId);
            if (member != null) member.m_213846_(notification);
        }

        source.m_81354_(Component.m_237113_("War request sent to " + enemyTeam.getName().getString()), true);
        return true;
    }

    /**
     * What a declaration and a raid both ask: another team, not already at war with this one, and
     * no cooldown on this team. Tells the source why not.
     */
    private static boolean mayStartWar(CommandSourceStack source, PartyTeam ownTeam, PartyTeam enemyTeam, String selfMessage) {
        if (ownTeam.getId().equals(enemyTeam.getId())) {
            source.m_81352_(Component.m_237113_(selfMessage));
            return false;
        }

        if (isAtWar(ownTeam.getId(), enemyTeam.getId())) {
            source.m_81352_(Component.m_237113_("Already at war with that team!"));
            return false;
        }

        // Only this team's cooldown is checked, not the target's.
        if (isOnCooldown(ownTeam.getId())) {
            // Gives whole minutes left, rounded down by integer division: 150,000 ms gives 2, and
            // anything under 60,000 ms shows 0. isOnCooldown has just confirmed the entry exists,
            // so get does not return null here.
            long remaining = (warCooldowns.get(ownTeam.getId()) - System.currentTimeMillis()) / 1000 / 60;
            source.m_81352_(Component.m_237113_("War cooldown active! " + remaining + " minutes remaining."));
            return false;
        }
        return true;
    }

    /**
     * Accept a war request
     */
    public static boolean acceptWar(CommandSourceStack source) {
        if (!isWarEnabled(source)) {
            source.m_81352_(Component.m_237113_("War system is disabled!"));
            return false;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team playerTeam = FTBTeamsAPI.getPlayerTeam(player.m_20148_());

        if (!(playerTeam instanceof PartyTeam ownTeam)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to accept war!"));
            return false;
        }

        // Only requests addressed to this team are found, because pendingRequests is keyed by the
        // target's ID.
        WarRequest request = pendingRequests.get(ownTeam.getId());
        if (request == null) {
            source.m_81352_(Component.m_237113_("No pending war request!"));
            return false;
        }

        // If the sender no longer resolves to a party team, the request is dropped so it is not
        // offered again.
        Team enemyTeamBase = manager.getTeamByID(request.fromTeamId);
        if (enemyTeamBase == null || !(enemyTeamBase instanceof PartyTeam)) {
            source.m_81352_(Component.m_237113_("Enemy team no longer exists!"));
            pendingRequests.remove(ownTeam.getId());
            return false;
        }

        PartyTeam enemyTeam = (PartyTeam) enemyTeamBase;
        // The request is consumed before any side effects, so a failure further on does not leave
        // it pending.
        pendingRequests.remove(ownTeam.getId());

        // Unallying is best-effort: every enemy member is passed as a profile with the name the
        // manager reports, and any exception is only logged while the war still starts.
        try {
            ownTeam.removeAlly(source, enemyTeam.getMembers().stream()
                    .map(id -> new com.mojang.authlib.GameProfile(id, manager.getName(id).getString()))
                    .collect(java.util.stream.Collectors.toList()));
        } catch (Exception e) {
            TensuraJS.LOGGER.warn("Failed to unally enemy team: " + e.getMessage());
        }

        // Enemy status is set in both directions, since each call records one team's view of the
        // other.
        EnemySystem.setTeamEnemy(ownTeam.getId(), enemyTeam.getId(), true);
        EnemySystem.setTeamEnemy(enemyTeam.getId(), ownTeam.getId(), true);

        // Three days in milliseconds is 3 × 24 × 60 × 60 × 1000 = 259,200,000; the leading 3L
        // keeps the product in long arithmetic.
        long warDuration = 3L * 24 * 60 * 60 * 1000;
        WarInfo warInfo = new WarInfo(ownTeam.getId(), enemyTeam.getId(), System.currentTimeMillis(), warDuration);
        // An earlier war of either team is also dropped from its old enemy's entry.
        for (UUID id : Arrays.asList(ownTeam.getId(), enemyTeam.getId())) {
            // Each team's old entry is overwritten below. remove(key, value) deletes the old
            // enemy's entry only while it still holds that same WarInfo, so a third team is not
            // left showing a war. For example, if A is at war with C and accepts B, C's entry for
            // the A–C war is removed, and no cooldown is set on anyone.
            WarInfo oldWar = activeWars.get(id);
            if (oldWar != null) activeWars.remove(oldWar.getEnemyTeam(id), oldWar);
        }
        // The same instance goes under both IDs, which isAtWar, ceaseWar and tick rely on to find
        // the pair from either side.
        activeWars.put(ownTeam.getId(), warInfo);
        activeWars.put(enemyTeam.getId(), warInfo);

        MutableComponent notification = Component.m_237113_("[WAR] War has started between " +
                ownTeam.getName().getString() + " and " + enemyTeam.getName().getString() + "!")
                .m_130940_(net.minecraft.ChatFormatting.DARK_RED);

        // The team is fetched again for each ID so one loop serves both sides. The webhook is sent
        // even when the lookup does not return a party team.
        for (UUID teamId : Arrays.asList(ownTeam.getId(), enemyTeam.getId())) {
            Team team = manager.getTeamByID(teamId);
            WebhookSystem.sendWarWebhook(teamId, notification.getString().replaceFirst("^\\[\\w+] ", ""));
            if (team instanceof PartyTeam) {
                for (UUID memberId : ((PartyTeam) team).getMembers()) {
                    ServerPlayer member = manager.getServer().m_6846_().m_11259_(memberId);
                    if (member != null) member.m_213846_(notification);
                }
            }
        }

        source.m_81354_(Component.m_237113_("War accepted! War will last 3 days."), true);
        return true;
    }

    /**
     * Cancel a pending war request or cease an ongoing war
     */
    public static boolean ceaseWar(CommandSourceStack source) {
        if (!isWarEnabled(source)) {
            source.m_81352_(Component.m_237113_("War system is disabled!"));
            return false;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team playerTeam = FTBTeamsAPI.getPlayerTeam(player.m_20148_());

        if (!(playerTeam instanceof PartyTeam ownTeam)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to cease war!"));
            return false;
        }

        UUID teamId = ownTeam.getId();

        // A pending incoming request takes precedence: when one exists, only it is cancelled and
        // any active war keeps running. Because requests are keyed by target, this path cancels
        // only requests the team received.
        WarRequest request = pendingRequests.get(teamId);
        if (request != null) {
            pendingRequests.remove(teamId);
            source.m_81354_(Component.m_237113_("War request cancelled."), true);
            return true;
        }

        WarInfo warInfo = activeWars.get(teamId);
        if (warInfo != null) {
            UUID enemyTeamId = warInfo.getEnemyTeam(teamId);

            // Both keys are removed so that neither side still sees the war.
            activeWars.remove(teamId);
            activeWars.remove(enemyTeamId);
            // Both teams get a cooldown of 24 hours, which is 86,400,000 ms added to now, so
            // neither can declare or raid until it passes.
            warCooldowns.put(teamId, System.currentTimeMillis() + 24L * 60 * 60 * 1000);
            warCooldowns.put(enemyTeamId, System.currentTimeMillis() + 24L * 60 * 60 * 1000);

            Team enemyTeamBase = manager.getTeamByID(enemyTeamId);

            // When the enemy team no longer resolves, the notice names only this team.
            MutableComponent notification = Component.m_237113_("[WAR] War has ended between " +
                    ownTeam.getName().getString() +
                    (enemyTeamBase != null ? " and " + enemyTeamBase.getName().getString() : "") + "!")
                    .m_130940_(net.minecraft.ChatFormatting.GREEN);

            for (UUID teamIdToNotify : Arrays.asList(teamId, enemyTeamId)) {
                Team team = manager.getTeamByID(teamIdToNotify);
                WebhookSystem.sendWarWebhook(teamIdToNotify, notification.getString().replaceFirst("^\\[\\w+] ", ""));
                if (team instanceof PartyTeam) {
                    for (UUID memberId : ((PartyTeam) team).getMembers()) {
                        ServerPlayer member = manager.getServer().m_6846_().m_11259_(memberId);
                        if (member != null) member.m_213846_(notification);
                    }
                }
            }

            source.m_81354_(Component.m_237113_("War ceased! 24 hour cooldown active."), true);
            return true;
        }

        source.m_81352_(Component.m_237113_("No active war or pending request!"));
        return false;
    }

    /**
     * Raid another party team - auto-start war after 5 minutes if enough members online
     */
    public static boolean raid(CommandSourceStack source, Team targetTeam) {
        if (!isWarEnabled(source)) {
            source.m_81352_(Component.m_237113_("War system is disabled!"));
            return false;
        }

        ServerPlayer player = source.m_230896_();
        if (player == null) return false;
        if (!FTBTeamsAPI.isManagerLoaded()) return false;

        TeamManager manager = FTBTeamsAPI.getManager();
        Team playerTeam = FTBTeamsAPI.getPlayerTeam(player.m_20148_());

        if (!(playerTeam instanceof PartyTeam ownTeam)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        if (!AllyIntegrationHandler.isTeamOfficerOrOwner(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("You must be an officer or owner to raid!"));
            return false;
        }

        if (targetTeam == null || !(targetTeam instanceof PartyTeam)) {
            source.m_81352_(Component.m_237113_("Target must be a party team!"));
            return false;
        }

        PartyTeam enemyTeam = (PartyTeam) targetTeam;

        if (!mayStartWar(source, ownTeam, enemyTeam, "Cannot raid yourself!")) {
            return false;
        }

        // Only the target team's online players are counted. Officers are those that
        // AllyIntegrationHandler reports as officer or owner.
        int onlineMembers = 0;
        int onlineOfficers = 0;

        for (UUID memberId : enemyTeam.getMembers()) {
            ServerPlayer member = manager.getServer().m_6846_().m_11259_(memberId);
            if (member != null) {
                onlineMembers++;
                if (AllyIntegrationHandler.isTeamOfficerOrOwner(memberId)) {
                    onlineOfficers++;
                }
            }
        }

        // The thresholds are at least 3 online members and at least 1 online officer or owner; for
        // example, 4 online with no officer is refused.
        if (onlineMembers < 3) {
            source.m_81352_(Component.m_237113_("Need at least 3 enemy players online!"));
            return false;
        }

        if (onlineOfficers <= 0) {
            source.m_81352_(Component.m_237113_("Need at least 1 enemy officer/leader online!"));
            return false;
        }

        // 5 × 60 × 1000 = 300,000 ms is computed as an int and widened to long. The messages show
        // it as 300,000 / 1000 / 60 = 5 minutes.
        long raidDelay = 5 * 60 * 1000;
        WarRequest request = new WarRequest(ownTeam.getId(), enemyTeam.getId(), true, raidDelay);

        // This replaces any pending request to the target, including an ordinary declaration. tick
        // then starts the war without the target accepting.
        pendingRequests.put(enemyTeam.getId(), request);

        MutableComponent notification = Component.m_237113_("[RAID] " + ownTeam.getName().getString() +
                " is raiding " + enemyTeam.getName().getString() +
                "! War will auto-start in " + (raidDelay / 1000 / 60) + " minutes!")
                .m_130940_(net.minecraft.ChatFormatting.DARK_RED);

        // Only the target's online members are told. The raiding team gets just the reply to the
        // source, and no webhook is sent.
        for (UUID memberId : enemyTeam.getMembers()) {
            ServerPlayer member = manager.getServer().m_6846_().m_11259_(memberId);
            if (member != null) member.m_213846_(notification);
        }

        source.m_81354_(Component.m_237113_("Raid initiated! War will auto-start in " + (raidDelay / 1000 / 60) + " minutes."), true);
        return true;
    }

    /**
     * Check if two teams are at war
     */
    public static boolean isAtWar(UUID teamId1, UUID teamId2) {
        // Only teamId1's entry is consulted. Since both sides share one WarInfo, swapping the
        // arguments gives the same result.
        WarInfo warInfo = activeWars.get(teamId1);
        if (warInfo == null) return false;

        // Expiry is checked here too, so a war past endTime reads as not at war even before tick
        // clears it.
        return (warInfo.team1Id.equals(teamId2) || warInfo.team2Id.equals(teamId2)) &&
                !warInfo.isExpired();
    }

    /**
     * Check if team is on war cooldown
     */
    public static boolean isOnCooldown(UUID teamId) {
        // The map holds end times in epoch milliseconds, and no entry means no cooldown.
        Long cooldownEnd = warCooldowns.get(teamId);
        if (cooldownEnd == null) return false;

        // Expired entries are deleted lazily when checked. At exactly the end time, the team is
        // still on cooldown.
        if (System.currentTimeMillis() > cooldownEnd) {
            warCooldowns.remove(teamId);
            return false;
        }

        return true;
    }

    // Getters for the war state
    public static Map<UUID, WarInfo> getActiveWars() { return activeWars; }
    /**
     * These return the live maps themselves, so a caller's changes alter the war state directly.
     */
    public static Map<UUID, WarRequest> getPendingRequests() { return pendingRequests; }
    public static Map<UUID, Long> getWarCooldowns() { return warCooldowns; }

    // Methods to restore the war state
    public static void restoreWar(UUID teamId, WarInfo warInfo) {
        // This stores the entry for one team only. To keep the pair consistent, the same WarInfo
        // must be restored under both team IDs.
        activeWars.put(teamId, warInfo);
    }

    public static void restoreRequest(UUID teamId, WarRequest request) {
        // teamId should be the request's target, matching how declareWar and raid key requests.
        pendingRequests.put(teamId, request);
    }

    public static void restoreCooldown(UUID teamId, long cooldownEnd) {
        // cooldownEnd is an absolute epoch-millisecond time; a value already past is dropped at
        // the next isOnCooldown check.
        warCooldowns.put(teamId, cooldownEnd);
    }

    /**
     * Tick method for ending expired wars and auto-accepting raid requests
     */
    public static void tick() {
        // Until the team manager is loaded, expired wars and due raids wait for a later call.
        if (!FTBTeamsAPI.isManagerLoaded()) return;

        TeamManager manager = FTBTeamsAPI.getManager();
        List<UUID> teamsToEndWar = new ArrayList<>();

        // Keys are collected first and removed in a second loop, because removing from a HashMap
        // while iterating its entry set would throw ConcurrentModificationException.
        for (Map.Entry<UUID, WarInfo> war : activeWars.entrySet()) {
            if (war.getValue().isExpired()) {
                teamsToEndWar.add(war.getKey());
            }
        }

        for (UUID expiredTeamId : teamsToEndWar) {
            WarInfo warInfo = activeWars.remove(expiredTeamId);
            // Both sides of an expired war land in the list. The first one processed removes both
            // keys, so the other's remove returns null and is skipped. For example, A and B at war
            // yield [A, B]: A ends the war, B is skipped, and only one notice goes out.
            if (warInfo != null) {
                UUID enemyTeamId = warInfo.getEnemyTeam(expiredTeamId);

                activeWars.remove(enemyTeamId);
                // Both teams get the same 24-hour cooldown that ceaseWar sets.
                warCooldowns.put(expiredTeamId, System.currentTimeMillis() + 24L * 60 * 60 * 1000);
                warCooldowns.put(enemyTeamId, System.currentTimeMillis() + 24L * 60 * 60 * 1000);

                Team team1 = manager.getTeamByID(expiredTeamId);
                Team team2 = manager.getTeamByID(enemyTeamId);

                // A team that no longer resolves is shown by its UUID string instead of its name.
                MutableComponent notification = Component.m_237113_("[WAR] War has ended (time expired) between " +
                        (team1 != null ? team1.getName().getString() : expiredTeamId.toString()) + " and " +
                        (team2 != null ? team2.getName().getString() : enemyTeamId.toString()) + "!")
                        .m_130940_(net.minecraft.ChatFormatting.GREEN);

                for (UUID teamId : Arrays.asList(expiredTeamId, enemyTeamId)) {
                    Team team = manager.getTeamByID(teamId);
                    WebhookSystem.sendWarWebhook(teamId, notification.getString().replaceFirst("^\\[\\w+] ", ""));
                    if (team instanceof PartyTeam) {
                        for (UUID memberId : ((PartyTeam) team).getMembers()) {
                            ServerPlayer member = manager.getServer().m_6846_().m_11259_(memberId);
                            if (member != null) member.m_213846_(notification);
                        }
                    }
                }
            }
        }

        // Auto-accept runs after expiry and uses the same collect-then-remove pattern over
        // pendingRequests.
        List<UUID> requestsToAutoAccept = new ArrayList<>();

        for (Map.Entry<UUID, WarRequest> request : pendingRequests.entrySet()) {
            if (request.getValue().shouldAutoAccept()) {
                requestsToAutoAccept.add(request.getKey());
            }
        }

        for (UUID teamId : requestsToAutoAccept) {
            // The request is removed before the team check, so if its teams no longer resolve to
            // party teams it is dropped without starting a war.
            WarRequest request = pendingRequests.remove(teamId);
            if (request != null) {
                Team team1 = manager.getTeamByID(teamId);
                Team team2 = manager.getTeamByID(request.fromTeamId);

                if (team1 instanceof PartyTeam && team2 instanceof PartyTeam) {
                    // No player issued this, so the source for removeAlly comes from the team's
                    // manager server. Failures are only logged, and the war still starts.
                    try {
                        ((PartyTeam) team1).removeAlly(((PartyTeam) team1).manager.server.m_129893_(), ((PartyTeam) team2).getMembers().stream()
                                .map(id -> new com.mojang.authlib.GameProfile(id, manager.getName(id).getString()))
                                .collect(java.util.stream.Collectors.toList()));
                    } catch (Exception e) {
                        TensuraJS.LOGGER.warn("Failed to unally during auto-accept: " + e.getMessage());
                    }

                    // From here it mirrors acceptWar: enemy flags both ways, a three-day war under
                    // both IDs, and notices to both teams.
                    EnemySystem.setTeamEnemy(teamId, request.fromTeamId, true);
                    EnemySystem.setTeamEnemy(request.fromTeamId, teamId, true);

                    long warDuration = 3L * 24 * 60 * 60 * 1000;
                    WarInfo warInfo = new WarInfo(teamId, request.fromTeamId, System.currentTimeMillis(), warDuration);
                    activeWars.put(teamId, warInfo);
                    activeWars.put(request.fromTeamId, warInfo);

                    MutableComponent notification = Component.m_237113_("[RAID] War has auto-started between " +
                            ((PartyTeam) team1).getName().getString() + " and " +
                            ((PartyTeam) team2).getName().getString() + "!")
                            .m_130940_(net.minecraft.ChatFormatting.DARK_RED);

                    for (UUID tid : Arrays.asList(teamId, request.fromTeamId)) {
                        Team team = manager.getTeamByID(tid);
                        WebhookSystem.sendWarWebhook(tid, notification.getString().replaceFirst("^\\[\\w+] ", ""));
                        if (team instanceof PartyTeam) {
                            for (UUID memberId : ((PartyTeam) team).getMembers()) {
                                ServerPlayer member = manager.getServer().m_6846_().m_11259_(memberId);
                                if (member != null) member.m_213846_(notification);
                            }
                        }
                    }
                }
            }
        }
    }
}
