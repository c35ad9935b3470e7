/*
 * Copies the example's quest file into a fresh world, starts a host, picks a race for it, and then
 * drives FTB Quests' quest book on the host's client through key presses and labelled button
 * clicks. After those clicks, tests check the server's and the client's quest files, the player's
 * race and prestige, and the saved file. They cover the file sync with this mod's task and reward
 * types, completing tasks and claiming rewards, the skill-list screens, the skill task editor and
 * its icon picker, and the context menu that makes quests incompatible. Quest objects are found by
 * their hexadecimal ids in the example file.
 */
package com.renravia.tensurajs.ftbquests;

import com.renravia.tensurajs.accessor.IQuestIncompatibleAccessor;
import com.renravia.tensurajs.accessor.IRewardResetAccessor;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.ftbquests.client.SelectSkillScreen;
import com.renravia.tensurajs.ftbquests.client.ValidSkillsScreen;
import com.renravia.tensurajs.ftbquests.reward.TensuraCustomReward;
import com.renravia.tensurajs.ftbquests.task.SkillTask;
import com.renravia.tensurajs.ftbquests.task.TensuraCustomTask;

import com.github.manasmods.manascore.api.skills.SkillAPI;

import dev.ftb.mods.ftblibrary.config.ui.SelectItemStackScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import example.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** FTB Quests' quest book on the example's quest file, as the host's client shows it: its buttons and its editor. */
class QuestBookTest {
    /**
     * The one client instance, fetched once; every helper below acts on whatever screen it shows
     * at the time.
     */
    private static final Minecraft CLIENT = Minecraft.m_91087_();

    @Test
    void theBookShowsTheFileTheServerSentWithTheModsTypesOnBothSides(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            openBook();

            assertInstanceOf(QuestScreen.class, gui());
            // Two separate objects, so the comparisons below test what the client received rather
            // than the server's own file.
            assertNotSame(ServerQuestFile.INSTANCE, ClientQuestFile.INSTANCE);
            List<QuestObjectBase> server = ServerQuestFile.INSTANCE.collect(QuestObjectBase.class);
            List<QuestObjectBase> client = ClientQuestFile.INSTANCE.collect(QuestObjectBase.class);
            // Every object's class name, id and title must match in order, so the client decoded
            // the mod's own task and reward types and not some fallback.
            assertEquals(server.stream().map(o -> o.getClass().getName() + o.id + o.title).toList(),
                    client.stream().map(o -> o.getClass().getName() + o.id + o.title).toList());
            assertInstanceOf(TensuraCustomTask.class, ClientQuestFile.INSTANCE.get(0x27));
            assertInstanceOf(TensuraCustomReward.class, ClientQuestFile.INSTANCE.getBase(0x37));
            // The reset-on-race-reset flag set in the file is read through the accessor on the
            // client's copy of reward 0x38.
            assertTrue(((IRewardResetAccessor) ClientQuestFile.INSTANCE.getBase(0x38)).tensurajs$getResetOnRaceReset());
            // The first reward table arrives holding exactly one reward.
            assertEquals(1, ClientQuestFile.INSTANCE.rewardTables.get(0).rewards.size());
        }
    }

    @Test
    void aTaskButtonCompletesItsTaskOnlyForAHostWhoMeetsIt(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            openBook();
            click("Reincarnated");

            click("Reset Counter: 1");
            // Before any prestige the task's button leaves task 0x14 incomplete.
            assertFalse(ClientQuestFile.INSTANCE.self.isCompleted(ClientQuestFile.INSTANCE.get(0x14)));
            TensuraPlayerBinding.setPrestige(host.hostPlayer, 1);
            // With prestige 1 the same click now completes the task.
            click("Reset Counter: 1");

            assertTrue(ClientQuestFile.INSTANCE.self.isCompleted(ClientQuestFile.INSTANCE.get(0x14)));
        }
    }

    @Test
    void aRewardButtonGivesTheRewardOnceTheQuestIsCompleteAndOnlyOnce(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            // Prestige is set before the book opens, so the reset counter task can be completed by
            // its button.
            TensuraPlayerBinding.setPrestige(host.hostPlayer, 1);
            openBook();
            click("Reincarnated");
            click("tensura.race.human");
            // The quest is not yet complete, so clicking the reward leaves the race chosen at
            // start.
            assertEquals("tensura:spirit", TensuraRaceBinding.getRace(host.hostPlayer));

            click("Reset Counter: 1");
            click("tensura.race.human");
            assertEquals("tensura:human", TensuraRaceBinding.getRace(host.hostPlayer));
            // Once claimed, the reward button is drawn inactive.
            assertTrue(CLIENT.renderScreen().contains("[tensura.race.human (inactive)]"), CLIENT.renderScreen());

            TensuraRaceBinding.setRace(host.hostPlayer, "tensura:high_human", false);
            click("tensura.race.human");
            // A further click after another race change does nothing, so the reward is given only
            // once.
            assertEquals("tensura:high_human", TensuraRaceBinding.getRace(host.hostPlayer));
        }
    }

    @Test
    void aConsumingSkillTasksButtonOpensItsSkillList(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            openBook();
            click("Offer Endurance");
            // Clicking the task's skill button opens the list of skills that can meet it.
            click("tensura.skill.endure");

            assertInstanceOf(ValidSkillsScreen.class, gui());
        }
    }

    @Test
    void aSkillTasksConfigPicksTheSkillAndTheServerKeepsIt(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            openEndurancesSkillTaskConfig();
            click("Skill");
            assertInstanceOf(SelectSkillScreen.class, gui());
            click("tensura.skill.great_sage");
            click("Accept");

            // The pick reaches the server's task 0x21, is saved into the world's quests.snbt and
            // comes back to the client's copy.
            assertEquals(new ResourceLocation("tensura", "great_sage"), ((SkillTask) ServerQuestFile.INSTANCE.get(0x21)).skillId);
            assertTrue(Files.readString(runDir.resolve("saves/world/ftbquests/quests.snbt")).contains("skill_id:\"tensura:great_sage\""));
            assertEquals(new ResourceLocation("tensura", "great_sage"), ((SkillTask) ClientQuestFile.INSTANCE.get(0x21)).skillId);
        }
    }

    @Test
    void theIconPickerOffersEverySkillAndAPickedSkillIconSetsTheTasksSkill(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            openEndurancesSkillTaskConfig();
            click("icon");
            assertInstanceOf(SelectItemStackScreen.class, gui());
            String shown = CLIENT.renderScreen();
            // Each skill in the registry must appear as a button in the picker.
            SkillAPI.getSkillRegistry().getValues().forEach(skill -> assertTrue(shown.contains("[" + skill.getName().getString() + "]"), shown));

            click("tensura.skill.sample_unique");
            click("Accept");
            // The first Accept closes the picker and the config now shows the picked skill; the
            // second saves the config.
            assertTrue(CLIENT.renderScreen().contains("Skill: tensura.skill.sample_unique"));
            click("Accept");

            SkillTask task = (SkillTask) ServerQuestFile.INSTANCE.get(0x21);
            assertEquals(new ResourceLocation("tensura", "sample_unique"), task.skillId);
            // The picked icon stack carries the skill id in its TensuraJSSkillIcon tag, from which
            // the task's skill was set.
            assertEquals("tensura:sample_unique", task.icon.m_41783_().m_128461_("TensuraJSSkillIcon"));
        }
    }

    @Test
    void aQuestsContextMenuMakesTheSelectedQuestsAndItIncompatibleAndKeepsTheirEdits(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            openBook();
            click("Editing mode");
            click("Endurance");
            // Before any quest is selected, the right-click menu offers no incompatible option.
            assertTrue(CLIENT.clickButton("Endurance", 1));
            assertFalse(CLIENT.renderScreen().contains("[Add Incompatible Quest]"));
            click("Select");
            // Two accepted edits of the selected quest's task; the server sends the file anew after each.
            assertTrue(CLIENT.clickButton("tensura.skill.endure", 1));
            click("Skill");
            click("tensura.skill.great_sage");
            click("Accept");
            assertTrue(CLIENT.clickButton("tensura.skill.great_sage", 1));
            click("Skill");
            click("tensura.skill.sample_unique");
            click("Accept");
            // Right-clicking another quest while Endurance is selected offers to make them
            // incompatible.
            assertTrue(CLIENT.clickButton("Fire spirit", 1));
            click("Add Incompatible Quest");

            IQuestIncompatibleAccessor endurance = (IQuestIncompatibleAccessor) ServerQuestFile.INSTANCE.get(0x11);
            IQuestIncompatibleAccessor fireSpirit = (IQuestIncompatibleAccessor) ServerQuestFile.INSTANCE.get(0x13);
            // The link is stored both ways: Endurance (0x11) lists Fire spirit (0x13) and Fire
            // spirit lists Endurance.
            assertEquals(List.of(0x13L), endurance.tensurajs$getIncompatibleQuestIds());
            assertEquals(List.of(0x11L), fireSpirit.tensurajs$getIncompatibleQuestIds());
            // The earlier task edits survive the file being sent anew.
            assertEquals(new ResourceLocation("tensura", "sample_unique"), ((SkillTask) ServerQuestFile.INSTANCE.get(0x21)).skillId);
            assertTrue(CLIENT.clickButton("Endurance", 1));
            // Endurance is still selected, so its menu now offers Deselect.
            assertTrue(CLIENT.renderScreen().contains("[Deselect]"), CLIENT.renderScreen());
            click("Edit");
            assertTrue(CLIENT.renderScreen().contains("Incompatible Quests: [Fire spirit]"), CLIENT.renderScreen());
        }
    }

    /** The world starts from the example's quest file. */
    static Host start(Path runDir) throws Exception {
        // The file is copied before the host starts so the new world loads it from its save
        // folder.
        Path quests = runDir.resolve("saves/world/ftbquests/quests.snbt");
        Files.createDirectories(quests.getParent());
        // The basedir system property must name the project directory, which holds the example's
        // run/config.
        Files.copy(Path.of(System.getProperty("basedir"), "run/config/ftbquests/quests.snbt"), quests);
        Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
        // The host, who joins without a race, picks one in the race selection menu.
        CLIENT.clickButton("tensura:spirit");
        return host;
    }

    /** In editing mode, a right click on the skill task of Endurance. */
    private static void openEndurancesSkillTaskConfig() {
        openBook();
        click("Editing mode");
        click("Endurance");
        assertTrue(CLIENT.clickButton("tensura.skill.endure", 1));
    }

    private static void openBook() {
        assertTrue(CLIENT.pressKey("key.ftbquests.quest_book"));
    }

    private static void click(String label) {
        // The message is built only when the click fails, showing what the screen held instead.
        assertTrue(CLIENT.clickButton(label), () -> "No " + label + " in " + CLIENT.renderScreen());
    }

    private static Object gui() {
        // Fails with a cast error unless the current screen is an FTB library screen wrapper.
        return ((ScreenWrapper) CLIENT.f_91080_).gui;
    }
}
