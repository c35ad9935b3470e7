package com.renravia.tensurajs.ftbteams;

import com.github.manasmods.tensura.event.NamingEvent;
import com.github.manasmods.tensura.network.play2server.RequestNamingGUIPacket.NamingType;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbchunks.TeamMagiculeStorage;

import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.TeamRank;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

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
    void aDonationMovesMagiculesFromThePlayerToThePartyPool(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            CommandSourceStack host = world.source("Host");
            TensuraPlayerBinding.setMaxMagicule(world.host.hostPlayer, 1000);
            TensuraPlayerBinding.setMagicule(world.host.hostPlayer, 500);
            assertFalse(TeamMagiculeHandler.donateMagicule(host, 100));
            assertTrue(world.shown().contains("You must be in a party team!"), world.shown());
            PartyTeam hosts = world.party("Host", "Hosts");

            assertTrue(TeamMagiculeHandler.donateMagicule(host, 200.5));
            assertTrue(TeamMagiculeHandler.donateMagicule(host, 49.5));
            assertEquals(250.0, TeamMagiculeStorage.getMagicules(hosts.getId()));
            assertEquals(250.0, TensuraPlayerBinding.getCurrentMagicule(world.host.hostPlayer));
            assertTrue(world.shown().contains("Donated 49.5 magicules to team storage. Team now has 250.0 magicules."), world.shown());

            assertFalse(TeamMagiculeHandler.donateMagicule(host, 250.5));
            assertFalse(TeamMagiculeHandler.donateMagicule(host, 0));
            assertEquals(250.0, TeamMagiculeStorage.getMagicules(hosts.getId()));
            assertTrue(world.shown().contains("You don't have enough magicules! (You have 250.0, need 250.5)"), world.shown());
        }
    }

    /** Tensura posts its NamingEvent when a player names another; the host has the magicules for a cost of 300. */
    @Test
    void namingByThePartyLeaderEndowsAMemberOrAlliesAndCostsMoreThanHeldCancels(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            ServerPlayer leader = world.host.hostPlayer;
            TensuraPlayerBinding.setMaxMagicule(leader, 1000);
            TensuraPlayerBinding.setMagicule(leader, 500);
            PartyTeam hosts = world.party("Host", "Hosts");
            world.host.login("Named");
            world.host.login("Subdued");
            ServerPlayer named = world.source("Named").m_81375_();
            ServerPlayer subdued = world.source("Subdued").m_81375_();

            assertTrue(MinecraftForge.EVENT_BUS.post(new NamingEvent(named, leader, NamingType.HIGH, 800)));
            assertFalse(hosts.isMember(Teams.id("Named")));

            assertFalse(MinecraftForge.EVENT_BUS.post(new NamingEvent(named, leader, NamingType.HIGH, 300)));
            assertEquals(TeamRank.OFFICER, hosts.getHighestRank(Teams.id("Named")));
            assertFalse(MinecraftForge.EVENT_BUS.post(new NamingEvent(subdued, leader, NamingType.LOW, 300)));
            assertTrue(hosts.isAlly(Teams.id("Subdued")) && !hosts.isMember(Teams.id("Subdued")));
        }
    }
}
