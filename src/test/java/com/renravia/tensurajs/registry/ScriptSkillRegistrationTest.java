/*
 * Registers skills through the script binding and checks what the flush after server scripts adds
 * to the ManasCore skill registry, what the host can then learn, and what is synced to its client.
 * Registering only queues a skill. The flush keeps an existing registry entry under the same id.
 * Invalid ids and missing data are refused at registration.
 */
package com.renravia.tensurajs.registry;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.renravia.tensurajs.bindings.TensuraRegistrationBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.bindings.TensuraUtilsBinding;
import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.renravia.tensurajs.sync.SyncedSkillIconHints;

import example.Host;

import net.minecraft.resources.ResourceLocation;

import obf.CustomSkill;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScriptSkillRegistrationTest {
    @Test
    void scriptSkillJoinsTheSkillRegistryTheHostLearnsItAndItsClientGetsTheSync(@TempDir Path runDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Host host = Host.start(runDir, "Host", new PrintStream(out, true))) {
            // The registry sync reaches the client at start, before any script skill exists.
            assertTrue(out.toString().contains("[packet to Host] RegistrySyncPayload"));

            assertTrue(TensuraRegistrationBinding.registerSkill("flame_sense",
                    Map.of("type", "extra", "modes", List.of("near", "far"), "iconCopyFrom", "tensura:great_sage")));
            // The skill counts as known as soon as it is queued, before the flush puts it in the
            // registry.
            assertTrue(TensuraRegistrationBinding.isSkillKnown("tensurajs:flame_sense"));
            // What the plugin does after the server scripts.
            TensuraSkillRegistration.flushAfterServerScripts();
            TensuraJSNetwork.broadcastRegistrySync();

            ResourceLocation id = new ResourceLocation("tensurajs", "flame_sense");
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
            assertInstanceOf(CustomSkill.class, skill);
            assertEquals(Skill.SkillType.EXTRA, ((Skill) skill).getType());
            // The list holds exactly this id, so no other skill of type extra exists in this
            // setup.
            assertEquals(List.of("tensurajs:flame_sense"), TensuraSkillsBinding.getSkillIdsByType("extra"));
            assertTrue(TensuraSkillsBinding.getAllSkillIds().contains("tensurajs:flame_sense"));
            assertTrue(TensuraUtilsBinding.isValidSkillId("tensurajs:flame_sense"));
            assertTrue(List.of(TensuraRegistrationBinding.getRegisteredSkillIds()).contains("tensurajs:flame_sense"));

            assertTrue(TensuraSkillsBinding.grantSkill(host.hostPlayer, "tensurajs:flame_sense"));
            assertTrue(TensuraSkillsBinding.hasSkill(host.hostPlayer, "tensurajs:flame_sense"));
            // The two listed modes, near and far, give a mode count of 2.
            assertEquals(2, TensuraSkillsBinding.getSkillModes(host.hostPlayer, "tensurajs:flame_sense"));

            // The icon hint went over the channel to the host's client.
            assertTrue(out.toString().contains("[packet to Host] SkillSyncPayload"));
            // The iconCopyFrom value is what the client-side hint returns for the new id.
            assertEquals(new ResourceLocation("tensura", "great_sage"), SyncedSkillIconHints.iconCopyFor(id));
        }
    }

    @Test
    void registrationKeepsExistingSkillsAndDropsUnqueuedOrInvalidOnes(@TempDir Path runDir) throws Exception {
        try (Host host = Host.start(runDir, "Host", new PrintStream(new ByteArrayOutputStream()))) {
            ManasSkill endure = SkillAPI.getSkillRegistry().getValue(new ResourceLocation("tensura", "endure"));
            // Registering an existing id is accepted, but after the flush the registry still holds
            // the same object fetched above.
            assertTrue(TensuraRegistrationBinding.registerSkill("tensura:endure", Map.of("type", "ultimate")));
            assertTrue(TensuraRegistrationBinding.registerSkill("never_flushed", Map.of()));
            // The skill is withdrawn from the queue before the flush, so it never reaches the
            // registry.
            assertTrue(TensuraRegistrationBinding.unregisterPendingSkill("never_flushed"));
            // Two calls are refused at once: an id with spaces, capitals and an exclamation mark,
            // and a null data map.
            assertFalse(TensuraRegistrationBinding.registerSkill("Not An Id!", Map.of()));
            assertFalse(TensuraRegistrationBinding.registerSkill("no_data", null));

            TensuraSkillRegistration.flushAfterServerScripts();

            assertSame(endure, SkillAPI.getSkillRegistry().getValue(new ResourceLocation("tensura", "endure")));
            // The flush leaves the queue empty.
            assertEquals(0, TensuraRegistrationBinding.getPendingSkillCount());
            assertNull(SkillAPI.getSkillRegistry().getValue(new ResourceLocation("tensurajs", "never_flushed")));
            assertFalse(TensuraRegistrationBinding.isSkillKnown("never_flushed"));
        }
    }
}
