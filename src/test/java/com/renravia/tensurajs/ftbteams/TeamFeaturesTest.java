package com.renravia.tensurajs.ftbteams;

import com.renravia.tensurajs.ftbchunks.TeamMagiculeStorage;

import dev.ftb.mods.ftbteams.data.PartyTeam;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

import standin.WebhookReceiverStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TeamFeaturesTest {
    @Test
    void enemiesAreMarkedAndListedAndAWarMarksBothTeams(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            CommandSourceStack host = world.source("Host");
            assertFalse(EnemySystem.addEnemy(host, Teams.id("Rival")));
            assertTrue(world.shown().contains("You must be in a party team!"), world.shown());
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");

            assertTrue(EnemySystem.addEnemy(host, Teams.id("Rival")));
            assertTrue(EnemySystem.setTeamEnemy(host, rivals, true));
            assertTrue(EnemySystem.listEnemies(host));
            assertTrue(world.shown().contains("[to Host] Enemies: Rival (individual), Rivals (team)"), world.shown());

            world.enableWar();
            assertTrue(WarSystem.declareWar(world.source("Rival"), hosts));
            assertTrue(WarSystem.acceptWar(host));
            assertFalse(EnemySystem.removeEnemy(host, Teams.id("Rival")));
            assertTrue(world.shown().contains("Cannot unmark enemy during active war!"), world.shown());
            assertTrue(EnemySystem.listEnemies(world.source("Rival")));
            assertTrue(world.shown().contains("[to Rival] Enemies: Hosts (team)"), world.shown());
        }
    }

    @Test
    void anAllianceIsMadeAndBrokenAndAWarEndsIt(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            CommandSourceStack host = world.source("Host");
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");

            assertTrue(TeamAllianceHandler.allyTeam(host, rivals));
            assertTrue(world.shown().contains("Allied team Rivals (1 members)"), world.shown());
            assertTrue(AllyIntegrationHandler.areFTBTeamsAllies(Teams.id("Host"), Teams.id("Rival")));
            assertFalse(TeamAllianceHandler.allyTeam(host, rivals));
            assertTrue(world.shown().contains("All members of that team are already allies!"), world.shown());
            assertTrue(TeamAllianceHandler.unallyTeam(host, rivals));
            assertFalse(AllyIntegrationHandler.areFTBTeamsAllies(Teams.id("Host"), Teams.id("Rival")));
            assertFalse(TeamAllianceHandler.breakAlliance(host));
            assertTrue(world.shown().contains("Your team has no allies!"), world.shown());

            assertTrue(TeamAllianceHandler.allyTeam(host, rivals));
            world.enableWar();
            assertTrue(WarSystem.declareWar(world.source("Rival"), hosts));
            assertTrue(WarSystem.acceptWar(host));
            assertFalse(AllyIntegrationHandler.areFTBTeamsAllies(Teams.id("Host"), Teams.id("Rival")));
        }
    }

    @Test
    void teamEventsReachTheTeamsWebhooks(@TempDir Path runDir) throws Exception {
        try (WebhookReceiverStandIn receiver = WebhookReceiverStandIn.start(); Teams world = new Teams(runDir)) {
            PartyTeam hosts = world.party("Host", "Hosts");
            PartyTeam rivals = world.party("Rival", "Rivals");
            WebhookSystem.TeamWebhookConfig config = WebhookSystem.getWebhookConfig(hosts.getId());
            config.alliesWebhook = receiver.url();
            config.alliesExtraContent = "@here";
            config.joinsWebhook = receiver.url();

            TeamAllianceHandler.allyTeam(world.source("Host"), rivals);
            world.host.login("Recruit");
            hosts.join(world.source("Recruit"));

            assertEquals(List.of("{\"content\":\"[Ally] Allied: Rival\\n@here\"}",
                    "{\"content\":\"[Join] Recruit joined the team\"}"), receiver.received());
        }
    }

    @Test
    void magiculesDepositedToThePartyPoolAreReadBack(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            PartyTeam hosts = world.party("Host", "Hosts");

            assertTrue(TeamMagiculeStorage.addMagicules(hosts.getId(), 250.5));
            assertTrue(TeamMagiculeStorage.addMagicules(hosts.getId(), 49.5));
            assertEquals(300.0, TeamMagiculeStorage.getMagicules(hosts.getId()));
        }
    }
}
