/*
 * Exercises the ally tree, ally event and script handler bindings on a running Host. The event
 * tests register listeners on TensuraJSEvents that collect every posted event, act through the
 * bindings, and check the collected events afterwards. The handler test writes a server script
 * before the host starts, then drives ticks and client key presses so each registered function
 * runs and writes into ScriptLangRegistry; the last test checks only the stored names and needs no
 * Host.
 */
package com.renravia.tensurajs.bindings;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;

import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.ally.AllyAwakeningEventJS;
import com.renravia.tensurajs.events.ally.AllyDeathEventJS;
import com.renravia.tensurajs.events.ally.AllyKillEventJS;
import com.renravia.tensurajs.events.ally.AllyOwnerChangeEventJS;
import com.renravia.tensurajs.registry.ScriptLangRegistry;

import example.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import obf.CustomSkill;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AllyTreeAndScriptingBindingTest {
    @Test
    void ownershipMakesTreesOfAlliesAndPostsEachChange(@TempDir Path runDir) throws Exception {
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            List<AllyOwnerChangeEventJS> changes = new ArrayList<>();
            // Each posted change is cast and kept in order, so the final assertion sees exactly
            // which calls posted one.
            TensuraJSEvents.ALLY_OWNER_CHANGE.listen(event -> changes.add((AllyOwnerChangeEventJS) event));
            ServerPlayer root = host.hostPlayer;
            // A, B and C are built as players on the server but not logged in.
            ServerPlayer a = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("A"));
            ServerPlayer b = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("B"));
            ServerPlayer c = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("C"));

            assertTrue(TensuraAllyTreeBinding.setOwnership(root, a));
            assertTrue(TensuraAllyTreeBinding.setOwnership(a, b));
            // Refused because root already owns B through A, so the chain would loop back.
            assertFalse(TensuraAllyTreeBinding.setOwnership(b, root));
            // A player can't be its own owner.
            assertFalse(TensuraAllyTreeBinding.setOwnership(a, a));
            // The chain runs from B up to the root, so B's depth is 2, one per step.
            assertEquals(List.of(b.m_20148_(), a.m_20148_(), root.m_20148_()), TensuraAllyTreeBinding.getOwnershipChain(b));
            assertEquals(2, TensuraAllyTreeBinding.getOwnershipDepth(b));
            assertTrue(TensuraAllyTreeBinding.areAllies(b, root));
            assertFalse(TensuraAllyTreeBinding.areAllies(b, c));
            // The expected total for the single tree of root, A and B.
            assertEquals(3, TensuraAllyTreeBinding.getTotalAllyRelationships());

            // C's own tree comes under the host's; splitting A takes B along.
            assertTrue(TensuraAllyTreeBinding.handleRootOwnerNaming(c, host.login("D"), "Dee"));
            // After the merge the host's tree holds root, A, B, C and D.
            assertTrue(TensuraAllyTreeBinding.mergeOwnershipTrees(root, c));
            assertEquals(5, TensuraAllyTreeBinding.getPlayersInTree(root).size());
            // Splitting cuts A off from root; A becomes a root with B still under it and no owner.
            assertTrue(TensuraAllyTreeBinding.splitOwnershipTree(a));
            assertEquals(Set.of(b.m_20148_()), Set.copyOf(TensuraAllyTreeBinding.getAllies(a)));
            assertTrue(TensuraAllyTreeBinding.isRootOwner(a));
            assertNull(TensuraAllyTreeBinding.getOwner(a));

            assertTrue(TensuraAllyTreeBinding.removeOwnership(b));
            // A second removal still returns true, yet the change list shows it posts no event.
            assertTrue(TensuraAllyTreeBinding.removeOwnership(b));
            // Only the two successful setOwnership calls and the first removal post changes; the
            // refused calls, the naming, merge, split and second removal post none.
            assertEquals(List.of("setOwnership", "setOwnership", "removeOwnership"),
                    changes.stream().map(AllyOwnerChangeEventJS::getChangeType).toList());
            // B's old owner is A, which the split left in place.
            assertEquals(a.m_20148_(), changes.get(2).getOldOwner());
        }
    }

    @Test
    void aKillAndADeathAndAnAwakeningInTheAllyTreeArePosted(@TempDir Path runDir) throws Exception {
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            List<AllyKillEventJS> kills = new ArrayList<>();
            List<AllyDeathEventJS> deaths = new ArrayList<>();
            List<AllyAwakeningEventJS> awakenings = new ArrayList<>();
            TensuraJSEvents.ALLY_KILL.listen(event -> kills.add((AllyKillEventJS) event));
            TensuraJSEvents.ALLY_DEATH.listen(event -> deaths.add((AllyDeathEventJS) event));
            TensuraJSEvents.ALLY_AWAKENING.listen(event -> awakenings.add((AllyAwakeningEventJS) event));
            ServerPlayer root = host.hostPlayer;
            ServerPlayer ally = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("Ally"));
            ServerPlayer stranger = new ServerPlayer(host.server, host.server.m_129783_(), Host.profile("Stranger"));
            TensuraAllyTreeBinding.setOwnership(root, ally);
            // The finally removes the host from the ally tree even if a step throws.
            try {
                // The stranger (no allies) kills the host; the host's ally kills the stranger.
                root.m_6469_(DamageSource.m_19344_(stranger), 1000);
                // The stranger's death is posted directly with the ally as killer, giving the kill
                // event without real damage.
                MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(stranger, DamageSource.m_19344_(ally)));
                TensuraPlayerBinding.setAwakened(ally, true);
                // Only the ally's awakening is expected to post; the stranger is in no ally tree.
                TensuraPlayerBinding.setAwakened(stranger, true);
            } finally {
                TensuraAllyTreeBinding.removePlayer(root);
            }

            assertEquals(1, deaths.size());
            assertEquals(List.of("Host", "Stranger"), List.of(deaths.get(0).getDeadAlly().getName(), deaths.get(0).getKiller().getName()));
            assertTrue(deaths.get(0).isRespawnable());
            assertEquals(1000, deaths.get(0).getDamage());
            assertEquals(1, kills.size());
            AllyKillEventJS kill = kills.get(0);
            // The kill names the ally as killer, the stranger as victim, the host as the ally, and
            // type player; a player victim makes it PvP.
            assertEquals(List.of("Ally", "Stranger", "Host", "player"), List.of(kill.getKiller().getName(),
                    kill.getVictim().getName(), kill.getAlly().getName(), kill.getKillType()));
            assertTrue(kill.isPvP() && !kill.isPvE());
            assertEquals(1, awakenings.size());
            assertTrue(!awakenings.get(0).getOldAwakening() && awakenings.get(0).getNewAwakening());
        }
    }

    @Test
    void registeredScriptFunctionsAreCalledAtTheirMoments(@TempDir Path runDir) throws Exception {
        Path scripts = Files.createDirectories(runDir.resolve("kubejs/server_scripts"));
        // notAFunction holds a number, so the great_sage tick handler takes the
        // skipped-with-warning path; the counters show how many ticks each working handler saw.
        Files.writeString(scripts.resolve("handlers.js"), """
                const log = Java.loadClass('com.renravia.tensurajs.registry.ScriptLangRegistry')
                const scripting = Java.loadClass('com.renravia.tensurajs.bindings.TensuraScriptingBinding')
                let raceTicks = 0, skillTicks = 0
                var notAFunction = 3
                function onHumanTick(e) { log.put('test.handler_race_tick', e.raceId + ' ' + (++raceTicks)) }
                function onEndureTick(player, skill) { log.put('test.handler_skill_tick', skill.skill.registryName + ' ' + (++skillTicks)) }
                function onHumanAbility(e) { log.put('test.handler_ability', e.raceId) }
                let modes = []
                function onPress(e) { log.put('test.handler_press', e.action + ' ' + e.skillId + ' ' + e.mode) }
                function onMode(e) { modes.push(e.oldMode + ' to ' + e.newMode); log.put('test.handler_mode', modes.join(', ')) }
                TensuraRegistration.registerSkill('handled_skill', { modes: ['near', 'far'] })
                scripting.registerRaceTickHandler('tensura:human', 'onHumanTick')
                scripting.registerSkillTickHandler('tensura:endure', 'onEndureTick')
                scripting.registerSkillTickHandler('tensura:great_sage', 'notAFunction')
                scripting.registerRaceAbilityHandler('tensura:human', 'onHumanAbility')
                scripting.registerSkillActivationHandler('tensurajs:handled_skill', 0, 'onPress')
                scripting.registerSkillModeChangeHandler('tensurajs:handled_skill', 'onMode')
                """);
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            ServerPlayer player = host.hostPlayer;
            try {
                // The human race and the three skills give the registered handlers something to
                // fire on.
                TensuraRaceBinding.setRace(player, "tensura:human", false);
                TensuraSkillsBinding.grantSkill(player, "tensura:endure");
                TensuraSkillsBinding.grantSkill(player, "tensura:great_sage");
                TensuraSkillsBinding.grantSkill(player, "tensurajs:handled_skill");
                // Two ticks, so each tick handler counts to 2.
                host.tick(2);
                Minecraft client = Minecraft.m_91087_();
                // The race ability key fires onHumanAbility with the race id.
                client.pressKey("key.tensura.race_ability");
                // The script skill's slot: the skills in the order learnt.
                List<ManasSkillInstance> learnt = List.copyOf(SkillAPI.getSkillsFrom(player).getLearnedSkills());
                // The slot is the 1-based position of the first CustomSkill among the learnt
                // skills, e.g. index 2 gives skill_slot_3.
                int slot = 1 + learnt.indexOf(learnt.stream().filter(instance -> instance.getSkill() instanceof CustomSkill)
                        .findFirst().orElseThrow());
                client.pressKey("key.manascore.skill_slot_" + slot);
                // Each scroll changes mode once, giving the three alternating changes the mode log
                // expects.
                for (int scroll = 0; scroll < 3; scroll++) {
                    client.pressKey("key.manascore.skill_scroll_" + slot);
                }
                client.pressKey("key.manascore.skill_slot_" + slot);
            } finally {
                // Cleared in finally since the handler maps are static and would keep these names
                // for later tests.
                TensuraScriptingBinding.clearAllHandlers();
            }

            assertEquals("tensura:human 2", ScriptLangRegistry.get("test.handler_race_tick"));
            // great_sage has only the notAFunction handler, so its ticks write nothing here and
            // throw nothing.
            assertEquals("tensura:endure 2", ScriptLangRegistry.get("test.handler_skill_tick"));
            assertEquals("tensura:human", ScriptLangRegistry.get("test.handler_ability"));
            assertEquals("press tensurajs:handled_skill 1", ScriptLangRegistry.get("test.handler_press"));
            assertEquals("Mode 1 to Mode 2, Mode 2 to Mode 1, Mode 1 to Mode 2", ScriptLangRegistry.get("test.handler_mode"));
        }
    }

    @Test
    void scriptHandlersAreKeptByFunctionName() {
        // Runs without a Host: registering only stores the function names.
        TensuraScriptingBinding.registerRaceAbilityHandler("tensura:spirit", "onSpiritAbility");
        TensuraScriptingBinding.registerSkillActivationHandler("tensura:great_sage", 1, "onSagePress");
        // A null name for type 2 is expected to leave no entry, so the skill's map holds type 1
        // only.
        TensuraScriptingBinding.registerSkillActivationHandler("tensura:great_sage", 2, null);
        assertEquals("onSpiritAbility", TensuraScriptingBinding.getRaceAbilityHandlers().get("tensura:spirit"));
        assertEquals(Map.of(1, "onSagePress"), TensuraScriptingBinding.getSkillActivationHandlers().get("tensura:great_sage"));
        TensuraScriptingBinding.clearAllHandlers();
        // After clearing no skill has an activation map left.
        assertTrue(TensuraScriptingBinding.getSkillActivationHandlers().isEmpty());
    }
}
