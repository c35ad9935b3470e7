/*
 * These tests drive the client-side team screens against a host world built by Teams. Pressing the
 * team key opens the team screen and buttons are clicked by label. The server is then ticked once
 * so the message the click sent is handled before server-side state is checked: EnemySystem marks,
 * the player's magicules or the team pool. Each test starts its own world in a temporary directory
 * and closes it through try-with-resources, even when an assertion fails.
 */
package com.renravia.tensurajs.ftbteams;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbchunks.TeamMagiculeStorage;
import com.renravia.tensurajs.ftbteams.client.EnemyScreen;
import com.renravia.tensurajs.ftbteams.client.TeamMagiculeDonationScreen;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import example.Host;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The team screens on the host's client; their messages go to the server over TensuraJSNetwork.CHANNEL. */
class TeamScreensTest {
    /**
     * Key mapping name given to pressKey to open the team screen in each test.
     */
    private static final String TEAM_KEY = "key.ftbteams.my_team";

    /** FTB Teams' team screen with the buttons of MyTeamScreenMixin. */
    @Test
    void theTeamScreenShowsTheEnemyButtonToOfficersOnlyAndItsScreenMarksTheTickedPlayers(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            Minecraft client = Minecraft.m_91087_();
            // Rival owns Rivals and Host joins as a plain member, so the first team screen is the
            // member's view.
            PartyTeam rivals = world.party("Rival", "Rivals");
            rivals.join(world.source("Host"));
            world.host.login("Outsider");

            assertTrue(client.pressKey(TEAM_KEY));
            // The rendered member view has no Manage Enemies button and its Settings button is
            // inactive.
            assertEquals("[screen MyTeamScreen] Rivals\n  Settings\n  Donate Magicules\n"
                    + "  buttons: [Settings (inactive)] [Donate Magicules]", client.renderScreen());

            // A member's client has no enemies button; what it would send is ignored.
            EnemyScreen screen = new EnemyScreen();
            // Opening the screen directly stands in for the button a member lacks, so the message
            // is still sent.
            screen.openGui();
            screen.setInvited(Host.profile("Outsider"), true);
            assertTrue(client.clickButton("gui.accept"));
            // One tick lets the server handle the message; the assertion below shows it was
            // refused.
            world.host.tick(1);
            assertFalse(EnemySystem.isEnemy(rivals.getId(), Teams.id("Outsider")));

            // Rival, as owner, promotes Host, so the next team screen is built for an officer.
            rivals.promote(world.source("Rival").m_81375_(), List.of(Host.profile("Host")));
            // Cleared before the key is pressed again, so a fresh team screen with the officer's
            // buttons opens.
            client.m_91152_(null);
            client.pressKey(TEAM_KEY);
            assertTrue(client.clickButton("Manage Enemies"));
            // The licence has kicked every player but the host, so the screen lists no one.
            assertEquals("[screen EnemyScreen] Manage Enemies\n  gui.accept\n  buttons: [gui.accept (inactive)]", client.renderScreen());
            ((EnemyScreen) ((ScreenWrapper) client.f_91080_).gui).setInvited(Host.profile("Outsider"), true);
            assertTrue(client.clickButton("gui.accept"));
            world.host.tick(1);
            // Sent by an officer, the same mark now reaches EnemySystem.
            assertTrue(EnemySystem.isEnemy(rivals.getId(), Teams.id("Outsider")));
        }
    }

    /**
     * Worked numbers: one percent of a 1000 maximum is 10, so the host drops from 500 to 490 and
     * the empty pool rises to 10.
     */
    @Test
    void theTeamScreensDonateButtonGivesOnePercentOfTheMaximumToThePool(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            Minecraft client = Minecraft.m_91087_();
            TensuraPlayerBinding.setMaxMagicule(world.host.hostPlayer, 1000);
            TensuraPlayerBinding.setMagicule(world.host.hostPlayer, 500);
            PartyTeam hosts = world.party("Host", "Hosts");

            client.pressKey(TEAM_KEY);
            assertTrue(client.clickButton("Donate Magicules"));
            world.host.tick(1);
            assertEquals(490.0, TensuraPlayerBinding.getCurrentMagicule(world.host.hostPlayer));
            assertEquals(10.0, TeamMagiculeStorage.getMagicules(hosts.getId()));
        }
    }

    @Test
    void theDonationScreenShowsBothTotalsAndItsAcceptMovesTheAmountToThePool(@TempDir Path runDir) throws Exception {
        try (Teams world = new Teams(runDir)) {
            Minecraft client = Minecraft.m_91087_();
            TensuraPlayerBinding.setMaxMagicule(world.host.hostPlayer, 1000);
            TensuraPlayerBinding.setMagicule(world.host.hostPlayer, 500);
            PartyTeam hosts = world.party("Host", "Hosts");
            // The pool starts at 40, so a 120.5 donation should leave 160.5 in it.
            TeamMagiculeStorage.addMagicules(hosts.getId(), 40);

            // Nothing in the mod opens this screen; it is opened here as a button would.
            new TeamMagiculeDonationScreen().openGui();
            String shown = client.renderScreen();
            // Both totals are shown with two decimals.
            assertTrue(shown.contains("Your Magicules: 500.00 / 1000.00\n  Team Storage: 40.00"), shown);
            assertTrue(shown.endsWith("buttons: [gui.accept] [gui.cancel]"), shown);

            // A non-numeric amount is rejected on the client: after accept the screen stays open.
            amountBox(client).setText("many");
            assertTrue(client.clickButton("gui.accept"));
            assertTrue(client.f_91080_ instanceof ScreenWrapper);
            amountBox(client).setText("120.5");
            assertTrue(client.clickButton("gui.accept"));
            // The valid accept sends 120.5; one tick applies it: 500 - 120.5 = 379.5 for the host,
            // 40 + 120.5 = 160.5 for the pool.
            world.host.tick(1);

            // A valid accept closes the screen.
            assertNull(client.f_91080_);
            assertEquals(379.5, TensuraPlayerBinding.getCurrentMagicule(world.host.hostPlayer));
            assertEquals(160.5, TeamMagiculeStorage.getMagicules(hosts.getId()));
            assertTrue(world.shown().contains("Donated 120.5 magicules to team storage."), world.shown());
        }
    }

    /**
     * Finds the first TextBox inside the wrapped screen's top-level panels. Every top-level widget
     * must be a Panel or the cast throws, and orElseThrow fails the test when no text box exists.
     */
    private static TextBox amountBox(Minecraft client) {
        ScreenWrapper screen = (ScreenWrapper) client.f_91080_;
        return screen.gui.widgets.stream().flatMap(panel -> ((Panel) panel).widgets.stream())
                .filter(w -> w instanceof TextBox).map(w -> (TextBox) w).findFirst().orElseThrow();
    }
}
