/*
 * Starts a host in a temporary run directory, changes the host player's custom race, skill tag,
 * race, pass-down list and karma, closes the host, then starts a second host on the same directory
 * and reads each value back. The second test respawns the player twice through the server's player
 * list and checks that karma and a granted skill reach each new player object. Host output goes to
 * a null stream, so nothing is kept.
 */
package com.renravia.tensurajs.capability;

import com.renravia.tensurajs.bindings.PrestigeBinding;
import com.renravia.tensurajs.bindings.TensuraCapabilityBinding;
import com.renravia.tensurajs.bindings.TensuraCustomContentBinding;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.capability.karma.KarmaCapability;

import example.Host;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlayerDataPersistenceTest {
    /**
     * Each call boots a fresh host on runDir; calling it twice with one runDir is what lets the
     * second host load the world the first one saved.
     */
    private static Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    void playerDataSurvivesARestartOfTheWorld(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            // Saved once just before the changes, so the save at the end comes soon after it.
            host.server.m_6846_().m_6765_(player);
            // Of the numeric arguments, 800 is the one later read back as base_magicule from the
            // current race bonuses.
            TensuraCustomContentBinding.createCustomRace(player, "mage", "Mage", "magic", 20, 300, 800, 0.1, null, null);
            TensuraCustomContentBinding.applyCustomRace(player, "mage");
            TensuraSkillsBinding.grantSkill(player, "tensura:great_sage");
            TensuraSkillsBinding.setSkillTag(player, "tensura:great_sage", "level", 2);
            // Set after the custom race is applied, yet both applied_custom_race "mage" and race
            // "tensura:human" are expected afterwards, so setting a race must leave the custom
            // race marker in place.
            TensuraRaceBinding.setRace(player, "tensura:human", false);
            // Passed without a namespace but read back as "tensura:great_sage".
            PrestigeBinding.addSkillToPassDown(player, "great_sage");
            KarmaCapability.getCapability(player).setKarma(-6);
        }
        // Leaving the first try block closed that host, so everything below was loaded from the
        // saved world.
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            assertEquals(800, TensuraCustomContentBinding.getCurrentRaceBonuses(player).m_128459_("base_magicule"));
            assertEquals("mage", TensuraCapabilityBinding.getString(player, "applied_custom_race"));
            // The level was set as the int 2 but reads back as the string form of a double tag,
            // "2.0d".
            assertEquals("2.0d", TensuraSkillsBinding.getSkillTag(player, "tensura:great_sage", "level"));
            assertEquals("tensura:human", TensuraRaceBinding.getRace(player));
            assertEquals(List.of("tensura:great_sage"), PrestigeBinding.getSkillsToPassDown(player));
            assertEquals(-6, KarmaCapability.getCapability(player).getKarma());
        }
    }

    @Test
    void karmaIsCopiedThroughDeathAndThroughLeavingTheEnd(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            KarmaCapability.getCapability(host.hostPlayer).setKarma(-12);
            TensuraSkillsBinding.grantSkill(host.hostPlayer, "tensura:endure");

            // With false the player list builds the respawned player after a death; it is a new
            // object, so the karma and skill checked below had to be copied onto it.
            ServerPlayer respawned = host.server.m_6846_().m_11236_(host.hostPlayer, false);
            assertEquals(-12, KarmaCapability.getCapability(respawned).getKarma());
            assertTrue(TensuraSkillsBinding.hasSkill(respawned, "tensura:endure"));

            // With true the same call takes the path for a player coming back from the End, and
            // karma is checked again on that path.
            ServerPlayer backFromEnd = host.server.m_6846_().m_11236_(respawned, true);
            assertEquals(-12, KarmaCapability.getCapability(backFromEnd).getKarma());
        }
    }
}
