package com.renravia.tensurajs.ftbteams;

import dev.ftb.mods.ftbteams.data.PartyTeam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WarSystemTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    void aDeclaredWarIsAcceptedLastsThreeDaysAndThenEndsWithACooldown(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            world.enableWar();
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");

            assertTrue(WarSystem.declareWar(world.source("Rival"), hosts));
            assertTrue(world.shown().contains("[to Host] [WAR] Rivals has declared war on Hosts!"), world.shown());
            assertTrue(WarSystem.acceptWar(world.source("Host")));

            assertTrue(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            WarSystem.WarInfo war = WarSystem.getActiveWars().get(rivals.getId());
            assertEquals(3 * DAY, war.endTime - war.startTime);
            world.host.tick(20);
            assertTrue(WarSystem.isAtWar(rivals.getId(), hosts.getId()));

            // Three days pass.
            WarSystem.WarInfo ended = new WarSystem.WarInfo(war.team1Id, war.team2Id, war.startTime - 3 * DAY - 1, 3 * DAY);
            WarSystem.restoreWar(hosts.getId(), ended);
            WarSystem.restoreWar(rivals.getId(), ended);
            world.host.tick(20);

            assertFalse(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            assertTrue(WarSystem.isOnCooldown(hosts.getId()) && WarSystem.isOnCooldown(rivals.getId()));
            assertTrue(world.shown().contains("[to Host] [WAR] War has ended (time expired) between "), world.shown());
        }
    }

    @Test
    void theHostsPartyCannotDeclareWarOnItselfNorOnATeamWithNobodyOnline(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");

            assertFalse(WarSystem.declareWar(world.source("Host"), rivals));
            assertTrue(world.shown().contains("War system is disabled!"), world.shown());

            world.enableWar();
            assertFalse(WarSystem.declareWar(world.source("Host"), hosts));
            assertTrue(world.shown().contains("Cannot declare war on yourself!"), world.shown());
            assertFalse(WarSystem.declareWar(world.source("Host"), rivals));
            assertTrue(world.shown().contains("No members of that team are online!"), world.shown());
            assertFalse(WarSystem.raid(world.source("Host"), rivals));
            assertTrue(world.shown().contains("Need at least 3 enemy players online!"), world.shown());
            assertNull(WarSystem.getPendingRequests().get(rivals.getId()));
        }
    }

    @Test
    void onlyOfficersDeclareAndCeasingAWarLeavesBothSidesOnCooldown(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            world.enableWar();
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");
            world.host.login("Recruit");
            rivals.join(world.source("Recruit"));

            assertFalse(WarSystem.declareWar(world.source("Recruit"), hosts));
            assertTrue(world.shown().contains("You must be an officer or owner to declare war!"), world.shown());

            assertTrue(WarSystem.declareWar(world.source("Rival"), hosts));
            assertTrue(WarSystem.acceptWar(world.source("Host")));
            assertTrue(WarSystem.ceaseWar(world.source("Recruit")));

            assertFalse(WarSystem.isAtWar(hosts.getId(), rivals.getId()));
            assertFalse(WarSystem.declareWar(world.source("Rival"), hosts));
            assertTrue(world.shown().contains("War cooldown active! 14"), world.shown());
            assertTrue(WarSystem.getWarCooldowns().get(hosts.getId()) - System.currentTimeMillis() > DAY - 60_000);
        }
    }
}
