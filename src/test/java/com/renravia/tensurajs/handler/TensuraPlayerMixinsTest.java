/*
 * Drives the host's client screens and keys, its ticks and its attacks, then checks what the
 * mixins do for race selection, skill key actions, flight and demon lord awakening. JUnit makes a
 * new instance for each test, so each test gets a fresh output buffer. The after-each hook clears
 * flight and awakening blockers so that one test's blockers are gone before the next.
 */
package com.renravia.tensurajs.handler;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.bindings.TensuraBlockingBinding;
import com.renravia.tensurajs.bindings.TensuraFlightBinding;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.bindings.TensuraRegistrationBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.skill.SkillActivationEventJS;
import com.renravia.tensurajs.registry.TensuraSkillRegistration;

import example.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Tensura and ManasCore mixins on a player's race selection, skill keys, flight and awakening, as the host reaches
 * them from its client, its ticks and its kills. */
class TensuraPlayerMixinsTest {
    /**
     * Every host started within one test writes here, so both starts of the race test share this
     * buffer. The print stream flushes on each line.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Minecraft client = Minecraft.m_91087_();

    private Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(out, true));
    }

    @AfterEach
    void clearBlockers() {
        TensuraFlightBinding.clearAllFlightBlockers();
        TensuraBlockingBinding.clearAwakeningBlockers();
    }

    /**
     * Returns the mastery of a skill the player holds, or Integer.MIN_VALUE when the player lacks
     * it. No test expects that value, so a missing resistance fails the equality checks.
     */
    private static int mastery(Host host, String skill) {
        return SkillAPI.getSkillsFrom(host.player()).getSkill(SkillAPI.getSkillRegistry().getValue(new ResourceLocation(skill)))
                .map(ManasSkillInstance::getMastery).orElse(Integer.MIN_VALUE);
    }

    @Test
    void aPlayerWhoJoinsWithoutARacePicksOneAndLearnsTheSkillTakenAndTheResistancesInOneSync(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            // A player without a race is shown the race selection screen. Clicking the endure
            // skill and then the spirit race is expected to close it.
            assertTrue(client.renderScreen().startsWith("[screen RaceSelectionScreen] Race Selection"));
            assertTrue(client.clickButton("tensura:endure"));
            assertTrue(client.clickButton("tensura:spirit"));

            assertNull(client.f_91080_);
            assertEquals("tensura:spirit", TensuraRaceBinding.getRace(host.player()));
            assertTrue(TensuraSkillsBinding.hasSkill(host.player(), "tensura:endure"));
            assertEquals(-100, mastery(host, "tensura:sample_heat_resistance"));
            assertEquals(-50, mastery(host, "tensura:sample_cold_resistance"));
            assertFalse(TensuraSkillsBinding.hasSkill(host.player(), "tensura:sample_nullification"));
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count is the
            // number of occurrences plus one. For example, "aXbXc" and "aXbX" both split on X into
            // 3 pieces, meaning 2 occurrences. Exactly two sync messages are expected.
            assertEquals(2, out.toString().split("\\[packet to Host] SkillSyncMessage", -1).length - 1);
        }
        // A second start in the same run directory finds the field already null, so the race
        // chosen above carried over in the saved world.
        try (Host host = start(runDir)) {
            assertNull(client.f_91080_);
        }
    }

    @Test
    void theSkillKeysPressReleaseAndToggleAScriptSkillForTheScripts(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            // The skill is registered as toggleable and flushed into the skill registry so that it
            // can be granted.
            assertTrue(TensuraRegistrationBinding.registerSkill("test_burst", Map.of("type", "common", "toggleable", true)));
            TensuraSkillRegistration.flushAfterServerScripts();
            assertTrue(TensuraSkillsBinding.grantSkill(host.player(), "tensura:endure"));
            assertTrue(TensuraSkillsBinding.grantSkill(host.player(), "tensurajs:test_burst"));
            List<String> actions = new ArrayList<>();
            // Each activation the scripts receive is recorded by its action name.
            TensuraJSEvents.SKILL_ACTIVATION.listen(event -> actions.add(((SkillActivationEventJS) event).getAction()));

            // Only a script skill's keys reach the scripts; the third slot is empty.
            assertTrue(client.pressKey("key.manascore.skill_slot_1"));
            assertTrue(client.pressKey("key.manascore.skill_slot_2"));
            assertTrue(client.pressKey("key.manascore.skill_toggle_2"));
            assertTrue(client.pressKey("key.manascore.skill_toggle_2"));
            assertTrue(client.pressKey("key.manascore.skill_slot_3"));

            // Only the slot 2 key and the two toggles reach the listener. One key press gives both
            // "press" and "release", and the two toggles alternate on and off. The slot 1 key for
            // endure and the empty slot 3 add nothing.
            assertEquals(List.of("press", "release", "toggle_on", "toggle_off"), actions);
        }
    }

    @Test
    void flightBlocksStopTheRaceAbilityAndTheSkillsFromLettingTheHostFly(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            // Picking the flight skill and the spirit race sets the first flag one tick later, and
            // the race ability key then sets the second.
            client.clickButton("tensura:sample_flight");
            client.clickButton("tensura:spirit");
            host.tick(1);
            assertTrue(host.player().m_150110_().f_35936_);
            assertTrue(client.pressKey("key.tensura.race_ability"));
            assertTrue(host.player().m_150110_().f_35935_);

            // The predicate always answers true, so spirit race flight is blocked for any player.
            TensuraFlightBinding.blockRaceFlight("spirit", player -> true);
            // The buffer is cleared so that only output after the block is searched for "may fly:
            // true".
            out.reset();
            assertTrue(client.pressKey("key.tensura.race_ability"));
            host.tick(5);
            assertFalse(host.player().m_150110_().f_35936_);
            assertFalse(out.toString().contains("may fly: true"), out.toString());
        }
    }

    @Test
    void aSeedHoldersKillAwakensItUnlessAScriptBlocksIt(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            assertTrue(TensuraPlayerBinding.setDemonLordSeed(host.player(), true));
            TensuraBlockingBinding.registerAwakeningBlocker("test", player -> true);
            // Two chickens are summoned because each takes four blows. The first kill meets the
            // blocker, and the second is left for after the blocker is removed.
            host.command("/summon minecraft:chicken");
            host.command("/summon minecraft:chicken");
            for (int blow = 0; blow < 4; blow++) {
                host.attack();
            }
            assertTrue(out.toString().contains("[to Host] Awakening is currently blocked!"));
            assertFalse(TensuraPlayerBinding.isTrueDemonLord(host.player()));

            TensuraBlockingBinding.removeAwakeningBlocker("test");
            for (int blow = 0; blow < 4; blow++) {
                host.attack();
            }
            // With the blocker gone, the second kill awakens the seed holder and the awakening
            // message is sent.
            assertTrue(TensuraPlayerBinding.isTrueDemonLord(host.player()));
            assertTrue(out.toString().contains("[to Host] Host has awakened as a true demon lord"));
        }
    }
}
