/*
 * Exercises the skill bindings, skill tagging, the prestige pass-down helpers and skill blockers
 * on a live host player. Each test starts a host in its own temporary directory, grants or revokes
 * skills through the bindings, and then checks what the storage, tags and type lookups report. The
 * script test writes a KubeJS script before the host starts; its handlers keep a running
 * comma-joined list of skill events in ScriptLangRegistry, and one handler cancels the learning of
 * great_sage. Blockers are registered by name and are removed by that same name.
 */
package com.renravia.tensurajs.bindings;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;

import com.renravia.tensurajs.registry.ScriptLangRegistry;

import example.Host;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SkillBindingsTest {
    /**
     * Starts a host named Host whose printed output is thrown away.
     */
    private static Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    void grantedSkillIsSeenByTheStorageTheTaggingAndIsRevoked(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;

            assertTrue(TensuraSkillsBinding.grantSkill(player, "tensura:endure"));
            // Granting a skill the player already holds returns false.
            assertFalse(TensuraSkillsBinding.grantSkill(player, "tensura:endure"));
            assertTrue(TensuraSkillsBinding.hasSkill(player, "tensura:endure"));
            assertTrue(TensuraSkillTagging.setSkillBooleanTag(player, "tensura:endure", "Marked", true));
            // The boolean tag reads back as the NBT string 1b.
            assertEquals("1b", TensuraSkillsBinding.getSkillTag(player, "tensura:endure", "Marked"));
            // The result counts the skills that received a timestamp: 1 the first time, then 0
            // because the only skill already has one.
            assertEquals(1, TensuraSkillTagging.addTimestampsToAllSkills(player));
            assertEquals(0, TensuraSkillTagging.addTimestampsToAllSkills(player));

            assertTrue(TensuraSkillsBinding.revokeSkill(player, "tensura:endure"));
            assertFalse(TensuraSkillsBinding.hasSkill(player, "tensura:endure"));
            // Tags can only be set on a held skill, so this fails after the revoke, and a second
            // revoke also returns false.
            assertFalse(TensuraSkillTagging.setSkillBooleanTag(player, "tensura:endure", "Marked", true));
            assertFalse(TensuraSkillsBinding.revokeSkill(player, "tensura:endure"));
        }
    }

    @Test
    void aScriptSeesEachSkillChangeAndItsCancelKeepsTheSkillUnlearned(@TempDir Path runDir) throws Exception {
        Path scripts = Files.createDirectories(runDir.resolve("kubejs/server_scripts"));
        // Each handler appends its note and stores the joined list under test.skill_events;
        // String() turns the id into a script string before the comparison, and cancelling the
        // learn event keeps great_sage from being learnt.
        Files.writeString(scripts.resolve("skills.js"), """
                const seen = []
                const note = text => Java.loadClass('com.renravia.tensurajs.registry.ScriptLangRegistry')
                    .put('test.skill_events', (seen.push(text), seen.join(', ')))
                TensuraJSEvents.skillLearn(e => { note('learn ' + e.skillId); if (String(e.skillId) == 'tensura:great_sage') e.cancel() })
                TensuraJSEvents.skillGrant(e => note('grant ' + e.skillId + ' for ' + e.duration))
                TensuraJSEvents.skillMaster(e => note('master ' + e.masteryLevel))
                TensuraJSEvents.skillCooldownUpdate(e => note('cooldown ' + e.oldCooldown + ' to ' + e.newCooldown))
                TensuraJSEvents.skillBlock(e => note('block ' + e.skillId))
                TensuraJSEvents.skillDelete(e => note('delete ' + e.skillId))
                TensuraJSEvents.skillRevoke(e => note('revoke ' + e.skillId + (e.permanent ? '' : ' (temporary)')))
                """);
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            // The blocker matches only sample_ultimate by id, and the finally block removes it so
            // that a failing assertion cannot leave it registered.
            TensuraBlockingBinding.registerSkillBlocker("no_ultimate",
                    (instance, user) -> TensuraBlockingBinding.getSkillId(instance).equals("tensura:sample_ultimate"));
            try {
                // The true flag makes this a temporary grant of duration 100, which is why the
                // revoke note later ends in (temporary).
                assertTrue(TensuraSkillsBinding.grantSkill(player, "tensura:endure", true, 100));
                assertTrue(TensuraSkillsBinding.masterSkill(player, "tensura:endure", 30));
                assertTrue(TensuraSkillsBinding.setSkillCooldown(player, "tensura:endure", 40));
                // Because the learn event was cancelled, the grant fails and the skill stays
                // unheld.
                assertFalse(TensuraSkillsBinding.grantSkill(player, "tensura:great_sage"));
                assertFalse(TensuraSkillsBinding.hasSkill(player, "tensura:great_sage"));
                // The blocked skill is refused; its only note is block, with no learn note before
                // it.
                assertFalse(TensuraSkillsBinding.grantSkill(player, "tensura:sample_ultimate"));
                assertTrue(TensuraSkillsBinding.revokeSkill(player, "tensura:endure"));
            } finally {
                TensuraBlockingBinding.removeSkillBlocker("no_ultimate");
            }
            // The note cooldown 0 to 40 shows that a fresh grant starts at cooldown 0, and one
            // revoke posts delete before revoke.
            assertEquals("learn tensura:endure, grant tensura:endure for 100, master 30, cooldown 0 to 40, "
                    + "learn tensura:great_sage, block tensura:sample_ultimate, delete tensura:endure, "
                    + "revoke tensura:endure (temporary)", ScriptLangRegistry.get("test.skill_events"));
        }
    }

    @Test
    void unknownOrMalformedSkillIdsGiveTheBindingsOwnAnswers(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;

            // An unregistered id is refused on grant and is never held.
            assertFalse(TensuraSkillsBinding.grantSkill(player, "tensura:no_such_skill"));
            assertFalse(TensuraSkillsBinding.hasSkill(player, "tensura:no_such_skill"));
            assertEquals("unknown", TensuraSkillsBinding.getSkillType("tensura:no_such_skill"));
            // The type is read from the package of the skill's class.
            assertEquals("unique", TensuraSkillsBinding.getSkillType("tensura:great_sage"));
            // The unique list holds exactly these two ids, in this order.
            assertEquals(List.of("tensura:great_sage", "tensura:sample_unique"), TensuraSkillsBinding.getSkillIdsByType("unique"));
            assertEquals("resistance", TensuraSkillsBinding.getSkillType("tensura:sample_heat_resistance"));
            assertEquals("common", TensuraSkillsBinding.getSkillType("tensura:endure"));
            assertTrue(TensuraSkillsBinding.getAllSkillIds().contains("tensura:great_sage"));
            // Unlike the capability binding, hasSkill throws IllegalArgumentException when given a
            // non-entity.
            assertThrows(IllegalArgumentException.class, () -> TensuraSkillsBinding.hasSkill("not an entity", "tensura:endure"));
            // Tagging an unregistered skill returns false.
            assertFalse(TensuraSkillTagging.setSkillBooleanTag(player, "tensura:no_such_skill", "Marked", true));
        }
    }

    @Test
    void temporarySkillIsForgottenWhenItsTimeRunsOut(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;

            // This temporary grant lasts 3 ticks and appears among the temporary skills.
            assertTrue(TensuraSkillsBinding.grantSkill(player, "tensura:endure", true, 3));
            assertEquals(List.of("tensura:endure"), TensuraSkillsBinding.getTemporarySkills(player));
            // After 2 of the 3 ticks the skill is still held; the third tick removes it.
            host.tick(2);
            assertTrue(TensuraSkillsBinding.hasSkill(player, "tensura:endure"));
            host.tick(1);
            assertFalse(TensuraSkillsBinding.hasSkill(player, "tensura:endure"));
        }
    }

    @Test
    void masteryCooldownAndToggleAreKeptOnTheLearntSkill(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TensuraSkillsBinding.grantSkill(player, "tensura:endure");

            // Negative mastery is accepted but stored as 0.
            assertTrue(TensuraSkillsBinding.masterSkill(player, "tensura:endure", -5));
            assertEquals(0, TensuraSkillsBinding.getSkillMastery(player, "tensura:endure"));
            assertTrue(TensuraSkillsBinding.setSkillCooldown(player, "tensura:endure", 40));
            // 40 plus -100 would give -60, but the cooldown stops at 0.
            assertTrue(TensuraSkillsBinding.addSkillCooldown(player, "tensura:endure", -100));
            assertEquals(0, TensuraSkillsBinding.getSkillCooldown(player, "tensura:endure"));
            assertTrue(TensuraSkillsBinding.setSkillToggled(player, "tensura:endure", true));
            assertTrue(TensuraSkillsBinding.isSkillToggled(player, "tensura:endure"));
            // Mastering a skill the player does not hold returns false.
            assertFalse(TensuraSkillsBinding.masterSkill(player, "tensura:great_sage", 10));
        }
    }

    @Test
    void permTaggedGrantTakesOnlyUniqueSkills(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;

            // Ids here are bare paths: endure is refused because it is not a unique skill, while
            // great_sage is granted with its Perm tag set.
            assertFalse(PrestigeBinding.grantSkillWithPermTag(player, "endure"));
            assertTrue(PrestigeBinding.grantSkillWithPermTag(player, "great_sage"));
            CompoundTag tags = TensuraSkillTagging.getSkillTags(player, "tensura:great_sage");
            assertTrue(tags.m_128471_("Perm"));
            // great_sage is added to the pass-down list and sample_ultimate is not; the list
            // reports the id with the tensura namespace.
            assertTrue(PrestigeBinding.addSkillToPassDown(player, "great_sage"));
            assertFalse(PrestigeBinding.addSkillToPassDown(player, "sample_ultimate"));
            assertEquals(List.of("tensura:great_sage"), PrestigeBinding.getSkillsToPassDown(player));
        }
    }

    @Test
    void skillBlockerAnswersForTheSkillItNames(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            // The blocker receives the skill instance and the user and blocks only great_sage.
            TensuraBlockingBinding.registerSkillBlocker("no_sage",
                    (instance, user) -> TensuraBlockingBinding.getSkillId(instance).equals("tensura:great_sage"));

            ManasSkill sage = SkillAPI.getSkillRegistry().getValue(new ResourceLocation("tensura", "great_sage"));
            ManasSkill endure = SkillAPI.getSkillRegistry().getValue(new ResourceLocation("tensura", "endure"));
            // Default instances come straight from the registry, so the check needs no grant.
            assertTrue(TensuraBlockingBinding.isSkillBlocked(sage.createDefaultInstance(), player));
            assertFalse(TensuraBlockingBinding.isSkillBlocked(endure.createDefaultInstance(), player));
            TensuraBlockingBinding.removeSkillBlocker("no_sage");
            // Once it is removed by name, the blocker no longer applies.
            assertFalse(TensuraBlockingBinding.isSkillBlocked(sage.createDefaultInstance(), player));
        }
    }
}
