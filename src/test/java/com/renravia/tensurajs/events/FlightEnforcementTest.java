/*
 * Writes a KubeJS server script that registers two flight blockers, one for the spirit race while
 * health is below 10 and one for the endure skill with no condition. It then starts a host and,
 * after single ticks, checks whether the player's flight flags survive as the race, health,
 * creative mode, skills and registered blockers change. The blockers are cleared again in finally
 * so none stays registered after the test, even when an assertion fails.
 */
package com.renravia.tensurajs.events;

import com.renravia.tensurajs.bindings.TensuraFlightBinding;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;

import example.Host;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Flight blockers registered by a server script bring a flying player down on the next tick. */
class FlightEnforcementTest {
    /**
     * Sets both ability flags, runs one tick and reports true if either is still set, so false
     * means the enforcement cleared both.
     */
    private static boolean fliesAfterATick(Host host, ServerPlayer player) {
        Abilities abilities = player.m_150110_();
        abilities.f_35936_ = true;
        abilities.f_35935_ = true;
        host.tick(1);
        return abilities.f_35936_ || abilities.f_35935_;
    }

    @Test
    void raceAndSkillBlockersGroundThePlayersTheyMatch(@TempDir Path runDir) throws Exception {
        Files.createDirectories(runDir.resolve("kubejs/server_scripts"));
        Files.writeString(runDir.resolve("kubejs/server_scripts/flight.js"), """
                const Flight = Java.loadClass('com.renravia.tensurajs.bindings.TensuraFlightBinding')
                Flight.blockRaceFlight('spirit', player => player.health < 10)
                Flight.blockSkillFlight('tensura:endure', player => true)
                """);
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            ServerPlayer player = host.hostPlayer;
            player.m_6853_(false);
            // The host has no matching race or skill yet, so no blocker applies.
            assertTrue(fliesAfterATick(host, player));

            // The script named the race 'spirit' without a namespace, yet it still matches
            // tensura:spirit.
            assertTrue(TensuraRaceBinding.setRace(player, "tensura:spirit", false));
            // Full health fails the script's health < 10 condition, so flight stays.
            assertTrue(fliesAfterATick(host, player));
            // At 5 health the race blocker's condition holds.
            player.m_21153_(5);
            assertFalse(fliesAfterATick(host, player));
            // Grounding also sets the y component of the player's motion to exactly -0.1.
            assertEquals(-0.1, player.m_20184_().f_82480_);

            // Creative players are exempt.
            player.m_150110_().f_35937_ = true;
            assertTrue(fliesAfterATick(host, player));
            player.m_150110_().f_35937_ = false;

            // Removed by its namespaced id, though the script registered it as 'spirit'.
            TensuraFlightBinding.removeRaceFlightBlocker("tensura:spirit");
            // Health is still 5, so only the removal explains why flight now stays.
            assertTrue(fliesAfterATick(host, player));
            assertTrue(TensuraSkillsBinding.grantSkill(player, "tensura:endure"));
            // These checks take bare skill names; the host has endure but not great_sage, so any
            // is true and all is false.
            assertTrue(TensuraFlightBinding.hasAnySkill(player, "great_sage", "endure"));
            assertFalse(TensuraFlightBinding.hasAllSkills(player, "great_sage", "endure"));
            // The script's endure blocker has a condition that always returns true.
            assertFalse(fliesAfterATick(host, player));

            TensuraFlightBinding.clearAllFlightBlockers();
            assertTrue(fliesAfterATick(host, player));
        } finally {
            TensuraFlightBinding.clearAllFlightBlockers();
        }
    }
}
