/*
 * These tests run war commands either as the host through host.command or as an offline member
 * through world.run. They check the return value (1 on success, 0 on refusal), the server's
 * printed text via world.shown(), and WarSystem's static maps and queries. Time is not waited out:
 * an expired war is written back with restoreWar and the server is ticked so it notices. The maps
 * are static, so Teams.restart clears them before reloading the world.
 */
package com.renravia.tensurajs.ftbteams;

import dev.ftb.mods.ftbteams.data.PartyTeam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Wars through the mod's /ftbteams party war commands; the war gamerule is turned on with /gamerule. */
class WarSystemTest {
    /**
     * One day in milliseconds, 86,400,000, used to check war lengths and cooldowns.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    void aDeclaredWarIsAcceptedLastsThreeDaysAndThenEndsWithACooldown(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            world.enableWar();
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");

            // The declaration made by Rival's off-server player succeeds and is announced to Host.
            assertEquals(1, world.run("Rival", "/ftbteams party war declare Hosts"));
            assertTrue(world.shown().contains("[to Host] [WAR] Rivals has declared war on Hosts!"), world.shown());
            assertEquals(1, world.host.command("/ftbteams party war accept"));

            assertTrue(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            WarSystem.WarInfo war = WarSystem.getActiveWars().get(rivals.getId());
            // Three days is 259,200,000 ms between start and end.
            assertEquals(3 * DAY, war.endTime - war.startTime);
            // Twenty ticks do not end a fresh war, and isAtWar holds in both argument orders.
            world.host.tick(20);
            assertTrue(WarSystem.isAtWar(rivals.getId(), hosts.getId()));

            // Three days pass.
            WarSystem.WarInfo ended = new WarSystem.WarInfo(war.team1Id, war.team2Id, war.startTime - 3 * DAY - 1, 3 * DAY);
            // Active wars are stored per team id, so the expired copy replaces both teams'
            // entries.
            WarSystem.restoreWar(hosts.getId(), ended);
            WarSystem.restoreWar(rivals.getId(), ended);
            // Ticking lets the server find the expired war, end it and put both teams on cooldown.
            world.host.tick(20);

            assertFalse(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            assertTrue(WarSystem.isOnCooldown(hosts.getId()) && WarSystem.isOnCooldown(rivals.getId()));
            assertTrue(world.shown().contains("[to Host] [WAR] War has ended (time expired) between "), world.shown());
        }
    }

    /**
     * The refusals are checked in order. With the gamerule still off, declaring is refused as
     * disabled. Once it is on, a party cannot declare war on or raid itself. Rival is not on the
     * server, so declaring finds no Rivals member online, and a raid needs at least three enemy
     * players online.
     */
    @Test
    void theHostsPartyCannotDeclareWarOnItselfNorOnATeamWithNobodyOnline(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");

            assertEquals(0, world.host.command("/ftbteams party war declare Rivals"));
            assertTrue(world.shown().contains("War system is disabled!"), world.shown());

            world.enableWar();
            assertEquals(0, world.host.command("/ftbteams party war declare Hosts"));
            assertTrue(world.shown().contains("Cannot declare war on yourself!"), world.shown());
            assertEquals(0, world.host.command("/ftbteams party war raid Hosts"));
            assertTrue(world.shown().contains("Cannot raid yourself!"), world.shown());
            assertEquals(0, world.host.command("/ftbteams party war declare Rivals"));
            assertTrue(world.shown().contains("No members of that team are online!"), world.shown());
            assertEquals(0, world.host.command("/ftbteams party war raid Rivals"));
            assertTrue(world.shown().contains("Need at least 3 enemy players online!"), world.shown());
            // Every declaration was refused, so no request was recorded for Rivals.
            assertNull(WarSystem.getPendingRequests().get(rivals.getId()));
        }
    }

    /**
     * Recruit joins Rivals as a plain member and is refused both declaring and ceasing, while
     * Rival, the owner, can do both.
     */
    @Test
    void onlyOfficersDeclareAndCeaseAndCeasingAWarLeavesBothSidesOnCooldown(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            world.enableWar();
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");
            world.host.login("Recruit");
            rivals.join(world.source("Recruit"));

            assertEquals(0, world.run("Recruit", "/ftbteams party war declare Hosts"));
            assertTrue(world.shown().contains("You must be an officer or owner to declare war!"), world.shown());

            world.run("Rival", "/ftbteams party war declare Hosts");
            world.host.command("/ftbteams party war accept");
            assertEquals(0, world.run("Recruit", "/ftbteams party war cease"));
            assertTrue(world.shown().contains("You must be an officer or owner to cease war!"), world.shown());
            assertTrue(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            // Ceasing by the owner returns 1 and ends the war for both sides.
            assertEquals(1, world.run("Rival", "/ftbteams party war cease"));

            assertFalse(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            // The cooldown now blocks a new declaration from Rivals.
            assertEquals(0, world.run("Rival", "/ftbteams party war declare Hosts"));
            assertTrue(world.shown().contains("War cooldown active! 14"), world.shown());
            // Hosts' cooldown ends more than a day from now; the minute's margin absorbs time
            // spent by the test itself.
            assertTrue(WarSystem.getWarCooldowns().get(hosts.getId()) - System.currentTimeMillis() > DAY - 60_000);
        }
    }

    /**
     * Hosts accepts Thirds' war after Rivals'. Rivals is then at war with no one, so Rival's cease
     * returns 0, while the war between Hosts and Thirds stands.
     */
    @Test
    void aTeamThatAcceptsASecondWarLeavesItsFirstEnemyOutOfIt(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            world.enableWar();
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");
            PartyTeam thirds = world.party("Third", "Thirds");
            world.run("Rival", "/ftbteams party war declare Hosts");
            world.host.command("/ftbteams party war accept");
            world.run("Third", "/ftbteams party war declare Hosts");
            world.host.command("/ftbteams party war accept");

            assertFalse(WarSystem.isAtWar(rivals.getId(), hosts.getId()));
            assertEquals(0, world.run("Rival", "/ftbteams party war cease"));
            assertTrue(WarSystem.isAtWar(hosts.getId(), thirds.getId()));
        }
    }

    /** Wars, war requests and cooldowns are saved with the teams and loaded with them (TeamManagerMixin). */
    @Test
    void theWarStateIsKeptOverARestart(@TempDir Path runDir) throws Exception {
        // Before the restart, the war between Others and Hosts is ceased, which leaves cooldowns
        // on both. Hosts is at war with Rivals, and a request from Thirds waits for Hosts.
        try (Teams world = new Teams(runDir)) {
            world.enableWar();
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam others = world.party("Other", "Others");
            PartyTeam rivals = world.party("Rival", "Rivals");
            PartyTeam thirds = world.party("Third", "Thirds");
            world.run("Other", "/ftbteams party war declare Hosts");
            world.host.command("/ftbteams party war accept");
            world.run("Other", "/ftbteams party war cease");
            world.run("Rival", "/ftbteams party war declare Hosts");
            world.host.command("/ftbteams party war accept");
            world.run("Third", "/ftbteams party war declare Hosts");
            // Pending requests are keyed by the receiving team; the time is kept so it can be
            // shown to load unchanged rather than reset.
            long requestTime = WarSystem.getPendingRequests().get(hosts.getId()).requestTime;

            // The restart clears WarSystem's maps and starts the server again, so everything
            // checked below was loaded from the saved world.
            world.restart();

            assertTrue(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            assertEquals(thirds.getId(), WarSystem.getPendingRequests().get(hosts.getId()).fromTeamId);
            assertEquals(requestTime, WarSystem.getPendingRequests().get(hosts.getId()).requestTime);
            assertTrue(WarSystem.isOnCooldown(hosts.getId()) && WarSystem.isOnCooldown(others.getId()));
            // Rivals has no cooldown while its war is still running.
            assertFalse(WarSystem.isOnCooldown(rivals.getId()));

            // Saved, ended, restarted: the request and the war are gone, the cooldown is kept.
            world.host.command("/ftbteams party war cease");
            world.host.command("/ftbteams party war cease");
            world.restart();

            assertFalse(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            assertNull(WarSystem.getPendingRequests().get(hosts.getId()));
            // Ceasing the war put Rivals on cooldown, and that cooldown outlives the second
            // restart.
            assertTrue(WarSystem.isOnCooldown(rivals.getId()));
        }
    }
}
