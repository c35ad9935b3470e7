/*
 * Types /ftbteams party commands as players in a Teams world and checks both the chat output and
 * each command's return value, where 1 is success and 0 is a refusal. The commands covered are
 * enemies, alliances, wars, magicule deposits and team webhooks, and one test posts Tensura's
 * naming event. Parties are made through the world helper, and commands typed by other players go
 * through run. Wars are enabled before one is declared. Alliance state is read back through
 * Tensura's SkillHelper.isSubordinate.
 */
package com.renravia.tensurajs.ftbteams;

import com.github.manasmods.tensura.ability.SkillHelper;
import com.github.manasmods.tensura.event.NamingEvent;
import com.github.manasmods.tensura.network.play2server.RequestNamingGUIPacket.NamingType;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbchunks.TeamMagiculeStorage;

import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.TeamRank;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

import standin.WebhookReceiverStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's /ftbteams party commands (FTBTeamsCommandsMixin), as players type them. */
class TeamFeaturesTest {
    @Test
    void enemiesAreMarkedAndListedAndAWarMarksBothTeams(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            // Outside a party, the command is refused with a message.
            assertEquals(0, world.host.command("/ftbteams party enemies add Rival"));
            assertTrue(world.shown().contains("You must be in a party team!"), world.shown());
            world.party("Host", "Hosts");
            world.party("Rival", "Rivals");

            // Rival is marked as an individual, and then Rivals as a team; the list shows both
            // kinds.
            world.host.command("/ftbteams party enemies add Rival");
            world.host.command("/ftbteams party enemies team add Rivals");
            assertEquals(1, world.host.command("/ftbteams party enemies list"));
            assertTrue(world.shown().contains("[to Host] Enemies: Rival (individual), Rivals (team)"), world.shown());

            world.enableWar();
            // Rival declares the war and the host accepts it, so the war is active.
            world.run("Rival", "/ftbteams party war declare Hosts");
            world.host.command("/ftbteams party war accept");
            // Unmarking an enemy is refused while the war is active.
            assertEquals(0, world.host.command("/ftbteams party enemies remove Rival"));
            assertTrue(world.shown().contains("Cannot unmark enemy during active war!"), world.shown());
            // Rival's list shows Hosts as a team enemy, so the war marks both sides.
            world.run("Rival", "/ftbteams party enemies list");
            assertTrue(world.shown().contains("[to Rival] Enemies: Hosts (team)"), world.shown());
        }
    }

    /** Tensura asks its SkillHelper whether one entity is another's subordinate; allies are (SkillHelperFTBTeamsMixin). */
    @Test
    void anAllianceIsMadeAndBrokenAndAWarEndsIt(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            world.party("Host", "Hosts");
            world.party("Rival", "Rivals");
            ServerPlayer rival = world.source("Rival").m_81375_();
            // Before any alliance, the rival is not the host's subordinate.
            assertFalse(SkillHelper.isSubordinate(world.host.hostPlayer, rival));

            assertEquals(1, world.host.command("/ftbteams party allies team Rivals"));
            assertTrue(world.shown().contains("Allied team Rivals (1 members)"), world.shown());
            assertTrue(SkillHelper.isSubordinate(world.host.hostPlayer, rival));
            // Allying a team whose members are all allies already is refused.
            assertEquals(0, world.host.command("/ftbteams party allies team Rivals"));
            assertTrue(world.shown().contains("All members of that team are already allies!"), world.shown());
            world.host.command("/ftbteams party allies unteam Rivals");
            assertFalse(SkillHelper.isSubordinate(world.host.hostPlayer, rival));
            // After the unteam, breakalliance finds no allies and is refused.
            assertEquals(0, world.host.command("/ftbteams party allies breakalliance"));
            assertTrue(world.shown().contains("Your team has no allies!"), world.shown());

            world.host.command("/ftbteams party allies team Rivals");
            world.enableWar();
            world.run("Rival", "/ftbteams party war declare Hosts");
            world.host.command("/ftbteams party war accept");
            // The alliance is made again, and then the war ends it.
            assertFalse(SkillHelper.isSubordinate(world.host.hostPlayer, rival));
        }
    }

    /** Once a team's webhook URLs are set, as a script sets them: alliances, joins, party chat (TeamSendMessageMixin) and wars. */
    @Test
    void teamEventsAndPartyChatReachTheTeamsWebhooks(@TempDir Path runDir) throws Exception {
        try (WebhookReceiverStandIn receiver = WebhookReceiverStandIn.start(); Teams world = new Teams(runDir)) {
            PartyTeam hosts = world.party("Host", "Hosts");
            world.party("Rival", "Rivals");
            // Each event kind has its own field. The allies message gets the extra content added
            // on a new line.
            WebhookSystem.TeamWebhookConfig config = WebhookSystem.getWebhookConfig(hosts.getId());
            config.alliesWebhook = receiver.url();
            config.alliesExtraContent = "@here";
            config.joinsWebhook = receiver.url();
            config.chatWebhook = receiver.url();
            config.warsWebhook = receiver.url();

            world.host.command("/ftbteams party allies team Rivals");
            world.host.login("Recruit");
            hosts.join(world.source("Recruit"));
            world.host.command("/ftbteams msg hello team");
            world.enableWar();
            world.run("Rival", "/ftbteams party war declare Hosts");

            // Messages arrive in event order, one per event, each as JSON with a content field and
            // a kind prefix.
            assertEquals(List.of("{\"content\":\"[Ally] Allied: Rival\\n@here\"}",
                    "{\"content\":\"[Join] Recruit joined the team\"}",
                    "{\"content\":\"[Chat] Host: hello team\"}",
                    "{\"content\":\"[War] Rivals has declared war on Hosts!\"}"), receiver.received());

            // An endpoint that takes the connection but never answers holds the chat line up only until the read times out.
            try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                config.chatWebhook = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + silent.getLocalPort() + "/";
                // The command still succeeds within 30 seconds, so the chat webhook call gives up
                // on its own read.
                assertEquals(1, assertTimeoutPreemptively(Duration.ofSeconds(30), () -> world.host.command("/ftbteams msg hello again")));
            }
        }
    }

    @Test
    void aDonationMovesMagiculesFromThePlayerToThePartyPool(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            TensuraPlayerBinding.setMaxMagicule(world.host.hostPlayer, 1000);
            TensuraPlayerBinding.setMagicule(world.host.hostPlayer, 500);
            // Without a party, the deposit is refused.
            assertEquals(0, world.host.command("/ftbteams party magicule deposit 100"));
            assertTrue(world.shown().contains("You must be in a party team!"), world.shown());
            PartyTeam hosts = world.party("Host", "Hosts");

            assertEquals(1, world.host.command("/ftbteams party magicule deposit 200.5"));
            // 200.5 + 49.5 = 250 moves into the pool, and 500 - 250 leaves the host 250.
            assertEquals(1, world.host.command("/ftbteams party magicule deposit 49.5"));
            assertEquals(250.0, TeamMagiculeStorage.getMagicules(hosts.getId()));
            assertEquals(250.0, TensuraPlayerBinding.getCurrentMagicule(world.host.hostPlayer));
            assertTrue(world.shown().contains("Donated 49.5 magicules to team storage. Team now has 250.0 magicules."), world.shown());

            // Asking for 250.5 with 250 held, or depositing 0, is refused, and the pool stays at
            // 250.
            assertEquals(0, world.host.command("/ftbteams party magicule deposit 250.5"));
            assertEquals(0, world.host.command("/ftbteams party magicule deposit 0"));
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

            // Forge's post returns true when the event is cancelled: a cost of 800 exceeds the 500
            // held, so Named is not added.
            assertTrue(MinecraftForge.EVENT_BUS.post(new NamingEvent(named, leader, NamingType.HIGH, 800)));
            assertFalse(hosts.isMember(Teams.id("Named")));

            // At a cost of 300, high naming brings Named in as an officer.
            assertFalse(MinecraftForge.EVENT_BUS.post(new NamingEvent(named, leader, NamingType.HIGH, 300)));
            assertEquals(TeamRank.OFFICER, hosts.getHighestRank(Teams.id("Named")));
            // Low naming makes Subdued an ally but not a member.
            assertFalse(MinecraftForge.EVENT_BUS.post(new NamingEvent(subdued, leader, NamingType.LOW, 300)));
            assertTrue(hosts.isAlly(Teams.id("Subdued")) && !hosts.isMember(Teams.id("Subdued")));
        }
    }
}
