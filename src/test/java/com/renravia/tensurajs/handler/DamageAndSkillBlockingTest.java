/*
 * Checks that a server script scales the damage a living attacker deals, and that a registered
 * skill blocker refuses one skill while others are still granted. Each test starts its own host in
 * a temporary run directory and discards its output.
 */
package com.renravia.tensurajs.handler;

import com.renravia.tensurajs.bindings.TensuraBlockingBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;

import example.Host;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DamageAndSkillBlockingTest {
    @Test
    void aServerScriptChangesTheDamageALivingAttackerDeals(@TempDir Path runDir) throws Exception {
        // The script is written before the host starts, so it is already in the server scripts
        // folder when the host comes up.
        Files.createDirectories(runDir.resolve("kubejs/server_scripts"));
        Files.writeString(runDir.resolve("kubejs/server_scripts/damage.js"),
                "TensuraJSEvents.damageModification(event => event.multiplyDamage(event.attacker.name == 'Guest' ? 2 : 1))");
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            ServerPlayer player = host.hostPlayer;
            // A second player object named Guest acts only as the attacker whose name the script
            // compares.
            ServerPlayer guest = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("Guest"));
            assertTrue(player.m_6469_(DamageSource.m_19344_(guest), 3));
            // Worked numbers: the script doubles 3 to 6 for Guest, so the expected 14 means a
            // starting value of 20. The fall source below has no attacker, so the multiplier is 1
            // and 14 less 3 gives 11.
            assertEquals(14, player.m_21223_());
            // Damage without a living attacker is left as it is.
            assertTrue(player.m_6469_(new DamageSource("fall"), 3));
            assertEquals(11, player.m_21223_());
        }
    }

    @Test
    void aBlockedSkillIsNotLearnt(@TempDir Path runDir) throws Exception {
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            // The predicate matches on the registry path alone, so great_sage is refused while
            // endure is still granted below.
            TensuraBlockingBinding.registerSkillBlocker("no_sage", (instance, user) ->
                    instance.getSkill().getRegistryName().getPath().equals("great_sage"));
            assertFalse(TensuraSkillsBinding.grantSkill(host.hostPlayer, "tensura:great_sage"));
            assertFalse(TensuraSkillsBinding.hasSkill(host.hostPlayer, "tensura:great_sage"));
            assertTrue(TensuraSkillsBinding.grantSkill(host.hostPlayer, "tensura:endure"));
        } finally {
            // This runs in finally, after the host closes, so the blocker is gone for other tests
            // even when an assertion fails.
            TensuraBlockingBinding.clearSkillBlockers();
        }
    }
}
