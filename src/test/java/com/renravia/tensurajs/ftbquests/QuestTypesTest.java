/*
 * Checks each task and reward type the mod adds, using the example's quest file, where each quest
 * has one task type and there is one reward of each type. The tasks complete for the host only
 * after the host meets each condition, and each claimed reward changes the host as it says.
 * Further tests cover a consuming skill task submitted through its skill list, the race evolution
 * check, a consuming resource task, and a repeated type registration. start copies the example
 * quest file into a temporary world before the Host starts. add attaches a new task with a chosen
 * id to an existing quest, and check clicks a task's button and then ticks.
 */
package com.renravia.tensurajs.ftbquests;

import com.github.manasmods.tensura.capability.skill.TensuraSkillCapability;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.ftbquests.client.ValidSkillsScreen;
import com.renravia.tensurajs.ftbquests.task.EPMPAPTask;
import com.renravia.tensurajs.ftbquests.task.RaceTask;
import com.renravia.tensurajs.ftbquests.task.SkillTask;

import dev.ftb.mods.ftblibrary.config.Tristate;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.net.ClaimRewardMessage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import example.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.LongStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's task and reward types in the example's quest file: one quest per task type, a reward of each type. */
class QuestTypesTest {
    /**
     * Spirit index used both to set and to read back the host's spirit level.
     */
    private static final int FIRE = 2;

    @Test
    void eachTaskIsCompletedOnItsNextCheckByTheHostWhoMeetsItOnly(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TeamData team = ServerQuestFile.INSTANCE.getData(player);
            List<Task> tasks = LongStream.rangeClosed(0x20, 0x24).mapToObj(QuestTypesTest::task).toList();

            // The first pass runs before the host meets anything, so no task may complete. Each
            // failure names the task's class.
            tasks.forEach(task -> check(host, task));
            tasks.forEach(task -> assertFalse(team.isCompleted(task), task.getClass().getSimpleName()));

            // These steps meet every task's condition at once: race, skill, max magicule, spirit
            // level and prestige.
            TensuraRaceBinding.setRace(player, "tensura:human", false);
            TensuraSkillsBinding.grantSkill(player, "tensura:endure");
            TensuraPlayerBinding.setMaxMagicule(player, 1000);
            TensuraSkillCapability.getFrom(player).ifPresent(cap -> cap.setSpiritLevel(player, FIRE, 1));
            TensuraPlayerBinding.setPrestige(player, 1);
            tasks.forEach(task -> check(host, task));
            tasks.forEach(task -> assertTrue(team.isCompleted(task), task.getClass().getSimpleName()));
        }
    }

    @Test
    void eachClaimedRewardChangesTheHostAsItSays(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TeamData team = ServerQuestFile.INSTANCE.getData(player);
            LongStream.of(0x20, 0x21, 0x22, 0x23, 0x24, 0x27, 0x28).mapToObj(QuestTypesTest::task)
                    .forEach(task -> team.setProgress(task, task.getMaxProgress()));
            // Prestige starts at 2, so the prestige reward's effect shows as 3.
            TensuraPlayerBinding.setPrestige(player, 2);

            // Rewards 0x30 to 0x34 are claimed one per tick, so each claim is handled before the
            // next is sent.
            for (long reward = 0x30; reward <= 0x34; reward++) {
                new ClaimRewardMessage(reward, true).sendToServer();
                host.tick(1);
            }
            TensuraPlayerBinding.setMagicule(player, 100);
            // The current magicule is set to 100 just before the skill reward is claimed, so any
            // cost would show as a drop.
            new ClaimRewardMessage(0x38, true).sendToServer();

            assertTrue(TensuraSkillsBinding.hasSkill(player, "tensura:endure"));
            // A skill reward costs no magicule, even for a skill that costs more than the host has (500).
            assertTrue(TensuraSkillsBinding.hasSkill(player, "tensura:sample_unique"));
            assertEquals(100.0, TensuraPlayerBinding.getCurrentMagicule(player));
            assertEquals(1000.0, TensuraPlayerBinding.getMaxMagicule(player));
            assertEquals(1, TensuraSkillCapability.getSpiritLevel(player, FIRE));
            assertEquals(3, TensuraPlayerBinding.getPrestige(player));
            assertEquals("tensura:human", TensuraRaceBinding.getRace(player));
        }
    }

    @Test
    void aConsumingSkillTaskIsSubmittedFromItsSkillListAndForgettingASkillResetsTheTasksThatKeepIt(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            TeamData team = ServerQuestFile.INSTANCE.getData(player);
            Task keeps = task(0x21);
            // A new consuming skill task on the quest of task 0x20, beside task 0x21, which keeps
            // the same skill.
            SkillTask consumes = add(new SkillTask(task(0x20).quest), 0x40);
            consumes.skillId = new ResourceLocation("tensura", "endure");
            consumes.consume = Tristate.TRUE;
            TensuraSkillsBinding.grantSkill(player, "tensura:endure");
            // The ticks complete the keeping task, but the consuming one waits to be submitted.
            host.tick(20);
            assertTrue(team.isCompleted(keeps));
            assertFalse(team.isCompleted(consumes));

            // Clicking the consuming task opens its skill list instead of submitting it.
            consumes.onButtonClicked(button(), true);
            assertInstanceOf(ValidSkillsScreen.class, ((ScreenWrapper) Minecraft.m_91087_().f_91080_).gui);
            assertTrue(Minecraft.m_91087_().clickButton("Submit"));
            // One tick lets the server handle the submission.
            host.tick(1);

            assertTrue(team.isCompleted(consumes));
            assertFalse(TensuraSkillsBinding.hasSkill(player, "tensura:endure"));
            // Consuming the skill takes it away, and the task that keeps it drops back to 0
            // progress.
            assertEquals(0L, team.getProgress(keeps));
        }
    }

    @Test
    void aRaceTaskTakesAnEvolutionOfItsRaceUnlessTheCheckIsOff(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            TeamData team = ServerQuestFile.INSTANCE.getData(host.hostPlayer);
            RaceTask exact = add(new RaceTask(task(0x20).quest), 0x40);
            // The new race task has its evolution check off, so only its exact race counts.
            exact.checkEvolution = false;
            // The host is given an evolved race rather than the base human.
            TensuraRaceBinding.setRace(host.hostPlayer, "tensura:high_human", false);

            check(host, task(0x20));
            check(host, exact);

            assertTrue(team.isCompleted(task(0x20)));
            // Task 0x20 accepts the evolution, but the task with the check off does not.
            assertFalse(team.isCompleted(exact));
        }
    }

    @Test
    void aConsumingResourceTaskTakesItsAmountOnceAsItCompletes(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            EPMPAPTask task = add(new EPMPAPTask(task(0x22).quest), 0x40);
            task.resourceType = EPMPAPTask.ResourceType.MP_MAX;
            task.consume = Tristate.TRUE;
            TensuraPlayerBinding.setMaxMagicule(host.hostPlayer, 1500);

            // Sixty ticks give the task several checks. The amount is still taken once: 1500 -
            // 1000 = 500.
            host.tick(60);

            assertTrue(ServerQuestFile.INSTANCE.getData(host.hostPlayer).isCompleted(task));
            assertEquals(500.0, TensuraPlayerBinding.getMaxMagicule(host.hostPlayer));
        }
    }

    @Test
    void aSecondRegistrationKeepsTheTypesTheQuestFileWasReadWith(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            TaskType skill = task(0x21).getType();
            // The skill task type that the quest file was read with is the same object held in the
            // registry.
            assertSame(TaskTypes.TYPES.get(new ResourceLocation("ftbquests", "tensurajs_skill")), skill);
            int types = TaskTypes.TYPES.size();

            // Registering again must keep the existing type objects and add no entries.
            FTBQuestsIntegration.registerTypesEarly();

            assertSame(skill, FTBQuestsIntegration.SKILL_TASK);
            assertEquals(types, TaskTypes.TYPES.size());
        }
    }

    /** The world starts from the example's quest file. */
    private static Host start(Path runDir) throws Exception {
        Path quests = runDir.resolve("saves/world/ftbquests/quests.snbt");
        Files.createDirectories(quests.getParent());
        // The example file is found under the project directory given by the basedir property.
        Files.copy(Path.of(System.getProperty("basedir"), "run/config/ftbquests/quests.snbt"), quests);
        return Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
    }

    private static Task task(long id) {
        return (Task) ServerQuestFile.INSTANCE.get(id);
    }

    private static <T extends Task> T add(T task, long id) {
        // The id is set by hand, and the task is appended to its quest's list so that the quest
        // and its checks see it.
        task.id = id;
        task.quest.tasks.add(task);
        return task;
    }

    /** A task's next check: its button in the quest book, then the ticks until a task that checks the player has. */
    private static void check(Host host, Task task) {
        task.onButtonClicked(button(), true);
        host.tick(20);
    }

    /**
     * A button with a no-op click, for calls that need a widget but do nothing else with it.
     */
    private static Button button() {
        return new Button(null, Component.m_237119_(), Color4I.EMPTY) {
            @Override
            public void onClicked(MouseButton button) {
            }
        };
    }
}
