/*
 * Runs the race and custom-content bindings against a live host server, and each test gets its own
 * temporary run directory. A test starts the host, acts on the host player through the bindings,
 * and checks what later reads return. The script test writes a KubeJS server script before the
 * host starts, then reads back the comma-joined notes that its event handlers stored in
 * ScriptLangRegistry. A custom race or skill is created on the player first and takes effect only
 * once it is applied or granted.
 */
package com.renravia.tensurajs.bindings;

import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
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

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RaceAndContentBindingsTest {
    /**
     * Starts a host named Host in the given run directory and sends its printed output to a stream
     * that discards it; each test closes the host through try-with-resources.
     */
    private static Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    void raceSetByTheBindingIsReadByTheQuestsAndEvolvesOnlyForward(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            // A player with no race set reads as the string unknown.
            assertEquals("unknown", TensuraRaceBinding.getRace(player));
            assertTrue(TensuraRaceBinding.getAllRaceIds().contains("tensura:spirit"));
            // An id missing from the race registry makes setRace return false.
            assertFalse(TensuraRaceBinding.setRace(player, "tensura:no_such_race", false));

            assertTrue(TensuraRaceBinding.setRace(player, "tensura:human", false));
            assertEquals("tensura:human", TensuraRaceBinding.getRace(player));
            assertTrue(TensuraRaceBinding.hasRace(player, "tensura:human"));
            // Evolution only moves forward from the current race: spirit is refused from human,
            // while high_human is accepted.
            assertFalse(TensuraRaceBinding.evolveRace(player, "tensura:spirit"));
            assertTrue(TensuraRaceBinding.evolveRace(player, "tensura:high_human"));
            // After one evolution the previous list holds only the race it evolved from.
            assertEquals(List.of("tensura:human"), TensuraRaceBinding.getPreviousEvolutions(player));
            // The race_name entry of the bonuses tag follows the evolution.
            assertEquals("tensura:high_human", TensuraCustomContentBinding.getCurrentRaceBonuses(player).m_128461_("race_name"));
        }
    }

    @Test
    void aScriptSeesEvolutionCustomRacesTicksAndTheRacesAbility(@TempDir Path runDir) throws Exception {
        // The script is placed in kubejs/server_scripts under the run directory before the host is
        // started.
        Path scripts = Files.createDirectories(runDir.resolve("kubejs/server_scripts"));
        // Each handler pushes its note and stores the whole comma-joined list under
        // test.race_events, so the final value keeps every event in order; the tick handler
        // overwrites test.race_ticks with the race id and its running count.
        Files.writeString(scripts.resolve("races.js"), """
                const log = Java.loadClass('com.renravia.tensurajs.registry.ScriptLangRegistry')
                const seen = []
                const note = text => log.put('test.race_events', (seen.push(text), seen.join(', ')))
                let ticks = 0
                TensuraJSEvents.raceEvolution(e => note('evolve ' + e.oldRace + ' to ' + e.newRace))
                TensuraJSEvents.raceCreation(e => note('create ' + e.raceId + ' ' + e.raceName + ' ' + e.hasRaceSkills()))
                TensuraJSEvents.raceStatOverride(e => note(e.statName + ' ' + e.oldValue + ' to ' + e.newValue))
                TensuraJSEvents.raceAbility(e => note('ability ' + e.raceId))
                TensuraJSEvents.raceTick(e => log.put('test.race_ticks', e.raceId + ' ' + (++ticks)))
                """);
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TensuraRaceBinding.setRace(player, "tensura:human", false);
            assertTrue(TensuraRaceBinding.evolveRace(player, "tensura:high_human"));
            // The created race has 800 base magicule and one skill; the expected note shows the id
            // receiving the minecraft namespace and hasRaceSkills true.
            TensuraCustomContentBinding.createCustomRace(player, "mage", "Mage", "magic", 0, 0, 800, 0, new String[] {"tensura:endure"}, null);
            TensuraCustomContentBinding.applyCustomRace(player, "mage");
            // A factor of 2 on high_human's magicule gives the expected note 800 to 1600.
            assertTrue(TensuraCustomContentBinding.modifyExternalRace(player, "boost", "tensura:high_human", "magicule", 2, true));
            // What the race's key calls.
            TensuraRaces.RACE_REGISTRY.get().getValue(new ResourceLocation("tensura", "high_human")).raceAbility(player);
            // Two ticks give two raceTick calls, so the last stored count is 2.
            host.tick(2);

            // The notes follow the order of the calls above: evolve, create, stat override,
            // ability.
            assertEquals("evolve tensura:human to tensura:high_human, create minecraft:mage Mage true, magicule 800 to 1600, "
                    + "ability tensura:high_human", ScriptLangRegistry.get("test.race_events"));
            assertEquals("tensura:high_human 2", ScriptLangRegistry.get("test.race_ticks"));
        }
    }

    @Test
    void customRaceRaisesBaseEnergiesAndGrantsItsSkills(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            // The second and third numbers come back below as base_aura 300 and base_magicule 800,
            // and the unknown skill id in the list does not make creation fail.
            assertTrue(TensuraCustomContentBinding.createCustomRace(player, "mage", "Mage", "magic", 20, 300, 800, 0.1,
                    new String[] {"tensura:endure", "tensura:no_such_skill"}, null));

            assertTrue(TensuraCustomContentBinding.applyCustomRace(player, "mage"));
            // Applying a name that was never created returns false.
            assertFalse(TensuraCustomContentBinding.applyCustomRace(player, "missing"));
            CompoundTag bonuses = TensuraCustomContentBinding.getCurrentRaceBonuses(player);
            assertEquals(300, bonuses.m_128459_("base_aura"));
            assertEquals(800, bonuses.m_128459_("base_magicule"));
            // Applying the race grants the known skill from its list.
            assertTrue(TensuraSkillsBinding.hasSkill(player, "tensura:endure"));
            // Only created names are listed.
            assertArrayEquals(new String[] {"mage"}, TensuraCustomContentBinding.getCustomRaces(player));
        }
    }

    @Test
    void customSkillCostsMagiculeAndWaitsForItsCooldown(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TensuraCustomContentBinding.createCustomRace(player, "mage", "Mage", "magic", 20, 0, 800, 0.1, null, null);
            TensuraCustomContentBinding.applyCustomRace(player, "mage");
            // With 150 magicule, one use that costs 100 leaves 50.
            TensuraPlayerCapability.setMagicule(player, 150);
            TensuraCustomContentBinding.createCustomSkill(player, "spark", "Spark", "magic", 10, 100, 60, "");

            // A created skill cannot be used until it has been granted.
            assertFalse(TensuraCustomContentBinding.useCustomSkill(player, "spark"));
            assertTrue(TensuraCustomContentBinding.grantCustomSkill(player, "spark", 0, false, -1));
            assertTrue(TensuraCustomContentBinding.useCustomSkill(player, "spark"));
            // 150 minus the cost of 100 leaves 50, which shows both in the bonuses tag and as the
            // entity's EP.
            assertEquals(50, TensuraCustomContentBinding.getCurrentRaceBonuses(player).m_128459_("current_magicule"));
            assertEquals(50, TensuraBlockingBinding.getEntityEP(player));
            // A second use straight after the first fails because the cooldown has not yet run
            // out.
            assertFalse(TensuraCustomContentBinding.useCustomSkill(player, "spark"));
        }
    }

    @Test
    void scriptDataIsKeptPerPlayerAndNotForOtherObjects(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TensuraCapabilityBinding.setString(player, "faction", "east");
            TensuraCapabilityBinding.addToStringList(player, "visited", "cave");
            // Adding the same value twice keeps a single copy.
            TensuraCapabilityBinding.addToStringList(player, "visited", "cave");

            assertEquals("east", TensuraCapabilityBinding.getString(player, "faction"));
            assertArrayEquals(new String[] {"cave"}, TensuraCapabilityBinding.getStringList(player, "visited"));
            // An argument that is not an entity gives null and a data size of 0 rather than an
            // exception.
            assertNull(TensuraCapabilityBinding.getCapability("not an entity"));
            assertEquals(0, TensuraCapabilityBinding.getDataSize("not an entity"));
        }
    }
}
