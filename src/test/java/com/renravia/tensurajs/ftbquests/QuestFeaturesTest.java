/*
 * Tests the mod's FTB Quests additions on a host world started from the example's quest file. It
 * covers reset scrolls that clear only flagged chapters, quests, tasks and rewards, and reset
 * flags read from the quest file, saved back and synced by the editor. It also covers incompatible
 * quests that hide and block each other, the custom task and reward, party progress carried over
 * or kept split, and net reads that survive cut-short or unknown data. Each test holds its Host in
 * try-with-resources, so the world closes even when an assertion fails. The helpers look objects
 * up by id in the server quest file, and submit sends what a quest book click sends.
 */
package com.renravia.tensurajs.ftbquests;

import com.github.manasmods.tensura.item.custom.ResetScrollItem;
import com.renravia.tensurajs.accessor.IChapterResetAccessor;
import com.renravia.tensurajs.accessor.IQuestFileConfigAccessor;
import com.renravia.tensurajs.accessor.IQuestIncompatibleAccessor;
import com.renravia.tensurajs.accessor.IQuestResetAccessor;
import com.renravia.tensurajs.accessor.ITaskResetAccessor;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.ftbquests.task.TensuraCustomTask;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.net.ClaimRewardMessage;
import dev.ftb.mods.ftbquests.net.EditObjectMessage;
import dev.ftb.mods.ftbquests.net.SubmitTaskMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.quest.reward.ItemReward;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import example.Host;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's FTB Quests features, as its mixins apply them, on the example's quest file. */
class QuestFeaturesTest {
    /**
     * Quest ids in the example's quest file that the tests submit, look up and reset.
     */
    private static final long BORN_HUMAN = 0x10;
    private static final long OFFER_ENDURANCE = 0x15;
    private static final long STAY_HUMAN = 0x16;

    @Test
    void aResetScrollResetsTheQuestsFlaggedForItsResetOnly(@TempDir Path runDir) throws Exception {
        // The race is set first so that the race tasks of both submitted quests are met when they
        // are submitted.
        try (Host host = QuestBookTest.start(runDir)) {
            TensuraRaceBinding.setRace(host.hostPlayer, "tensura:human", false);
            submit(host, BORN_HUMAN);
            submit(host, STAY_HUMAN);
            // Twenty ticks give custom task 0x27 its periodic check before 0x28 is submitted and
            // rewards 0x37 and 0x38 are claimed. All of them are done before the scroll is used.
            host.tick(20);
            new SubmitTaskMessage(0x28).sendToServer();
            new ClaimRewardMessage(0x37, true).sendToServer();
            new ClaimRewardMessage(0x38, true).sendToServer();
            host.command("/give Host tensura:reset_scroll_race");

            // The scroll is used the way a player uses it, so the reset runs through Tensura's own
            // reset path.
            host.use();

            TeamData team = team(host);
            // Of the two completed quests, only BORN_HUMAN loses its completion to the race reset.
            assertFalse(team.isCompleted(quest(BORN_HUMAN)));
            assertTrue(team.isCompleted(quest(STAY_HUMAN)));
            // In the unflagged Tensura's way, only the task and reward flagged for a race reset are reset.
            assertEquals(List.of(true, false), List.of(team.isCompleted(task(0x27)), team.isCompleted(task(0x28))));
            // Claimed rewards are kept per player, so they are checked under the host's UUID.
            UUID id = host.hostPlayer.m_20148_();
            assertEquals(List.of(true, false), List.of(0x37L, 0x38L).stream()
                    .map(reward -> team.isRewardClaimed(id, (Reward) ServerQuestFile.INSTANCE.getBase(reward))).toList());
            // The race reset also clears the host's race, which reads back as "unknown".
            assertEquals("unknown", TensuraRaceBinding.getRace(host.hostPlayer));
            assertTrue(host.hostPlayer.m_21205_().m_41619_());
        }
    }

    @Test
    void aQuestFollowsItsChapterUnlessItsOwnOptionSaysAndEachResetReadsItsOwnFlag(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            ServerPlayer player = host.hostPlayer;
            // The chapter flag is the default for every quest in it; quests 0x11 and 0x12 each
            // override a different reset.
            Chapter chapter = quest(BORN_HUMAN).chapter;
            ((IChapterResetAccessor) chapter).tensurajs$setResetOnCharacterReset(true);
            ((IQuestResetAccessor) quest(0x11)).tensurajs$setResetOnCharacterReset(ResetOption.FALSE);
            ((IQuestResetAccessor) quest(0x12)).tensurajs$setResetOnSkillReset(ResetOption.TRUE);
            TeamData team = team(host);
            List<Task> tasks = List.of(task(0x20), task(0x21), task(0x22), task(0x23));
            // Setting each task to its max progress marks it complete without the host meeting any
            // condition.
            tasks.forEach(task -> team.setProgress(task, task.getMaxProgress()));

            ResetScrollItem.resetRace(player);
            // Each list is the completion of tasks 0x20 to 0x23 in order; the race reset clears
            // only the first.
            assertEquals(List.of(false, true, true, true), tasks.stream().map(team::isCompleted).toList());
            ResetScrollItem.resetSkill(player, false);
            // The skill reset also clears the third task, in line with quest 0x12's skill option
            // set to TRUE.
            assertEquals(List.of(false, true, false, true), tasks.stream().map(team::isCompleted).toList());
            ResetScrollItem.resetEverything(player);
            // The full reset clears the fourth task through the chapter's character flag. The
            // second stays complete, in line with quest 0x11's own FALSE outranking the chapter.
            assertEquals(List.of(false, true, false, false), tasks.stream().map(team::isCompleted).toList());
        }
    }

    @Test
    void theFlagsOfChaptersQuestsTasksAndRewardsAreReadFromTheQuestFileAndKept(@TempDir Path runDir) throws Exception {
        Path quests = runDir.resolve("saves/world/ftbquests/quests.snbt");
        Files.createDirectories(quests.getParent());
        // Each flag is in its own form: the chapter and task flags are booleans, and the quest's
        // is an option name. The hex string ids "01" to "04" are read as ids 1 to 4.
        Files.writeString(quests, "{chapters: [{id: \"01\", tensurajs_reset_skill: true, quests: [{id: \"02\", tensurajs_reset_race: \"FALSE\","
                + " tasks: [{id: \"03\", type: \"ftbquests:tensurajs_race\", tensurajs_reset_character: true}],"
                + " rewards: [{id: \"04\", type: \"ftbquests:tensurajs_race\", tensurajs_reset_race: true}]}]}]}");
        // Host.start is used directly so that the world loads this hand-written file; its console
        // output is discarded.
        try (Host host = Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()))) {
            // Both the server copy and the client copy are checked, so the flags must survive the
            // sync to the client.
            for (var file : List.of(ServerQuestFile.INSTANCE, ClientQuestFile.INSTANCE)) {
                assertTrue(((IChapterResetAccessor) file.get(1)).tensurajs$getResetOnSkillReset());
                assertEquals(ResetOption.FALSE, ((IQuestResetAccessor) file.get(2)).tensurajs$getResetOnRaceReset());
                assertTrue(((ITaskResetAccessor) file.get(3)).tensurajs$getResetOnCharacterReset());
            }
            ServerQuestFile.INSTANCE.saveQuests();
            // Saving writes the reward's race flag back as a byte boolean, so flags read from the
            // file are not lost on save.
            assertTrue(Files.readString(quests).contains("tensurajs_reset_race:1b"));

            // The editor sets the quest's race reset back to the chapter's default.
            QuestObjectBase edited = ClientQuestFile.INSTANCE.get(2);
            ((IQuestResetAccessor) edited).tensurajs$setResetOnRaceReset(ResetOption.CHAPTER_DEFAULT);
            // The edit is made on the client object and reaches the server only through this
            // message, which must carry the option.
            new EditObjectMessage(edited).sendToServer();
            assertEquals(ResetOption.CHAPTER_DEFAULT, ((IQuestResetAccessor) ServerQuestFile.INSTANCE.get(2)).tensurajs$getResetOnRaceReset());
        }
    }

    @Test
    void completingOneOfTwoIncompatibleQuestsHidesTheOtherAndItsLinesAndBlocksItsProgressCompletionAndClaims(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            TensuraRaceBinding.setRace(host.hostPlayer, "tensura:human", false);
            // The book is opened and rendered before anything is completed, so the incompatible
            // quest and its dependency lines are still drawn.
            assertTrue(Minecraft.m_91087_().pressKey("key.ftbquests.quest_book"));
            assertTrue(Minecraft.m_91087_().renderScreen().contains("Line: Reincarnated -> Offer Endurance\n  Line: Offer Endurance -> Born human"));
            // Completing STAY_HUMAN is what blocks OFFER_ENDURANCE.
            submit(host, STAY_HUMAN);

            TeamData team = team(host);
            Quest offer = quest(OFFER_ENDURANCE);
            assertFalse(offer.isVisible(team));
            assertFalse(team.canStartTasks(offer));
            // Progress set on the blocked quest's task is dropped, and progress reads back as 0.
            team.setProgress(offer.tasks.get(0), 1L);
            assertEquals(0L, team.getProgress(offer.tasks.get(0)));
            // Completing it directly and claiming its reward both return false.
            assertFalse(team.setCompleted(OFFER_ENDURANCE, new Date()));
            assertFalse(team.claimReward(host.hostPlayer.m_20148_(), offer.rewards.get(0), 0L));
            // After completion, neither the quest nor its lines are drawn.
            assertFalse(Minecraft.m_91087_().renderScreen().contains("Offer Endurance"));
        }
    }

    @Test
    void aQuestIsHiddenOnceAQuestIncompatibleWithItInEitherDirectionIsCompleted(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            Quest lists = quest(0x12);
            Quest listed = quest(0x13);
            ((IQuestIncompatibleAccessor) lists).tensurajs$addIncompatibleQuest(listed.id);
            TeamData team = team(host);

            // Completing the listed quest hides the listing one, while the unrelated quest 0x14
            // stays visible.
            team.setProgress(listed.tasks.get(0), 1L);
            assertTrue(IncompatibleQuestHandler.shouldHideQuest(lists, team));
            assertFalse(IncompatibleQuestHandler.shouldHideQuest(quest(0x14), team));

            // The listed quest's completion is undone first; otherwise both quests would be
            // complete at once.
            team.resetProgress(listed.tasks.get(0));
            team.setProgress(lists.tasks.get(0), 1000L);
            // With only the listing quest complete, the listed one is now hidden.
            assertTrue(IncompatibleQuestHandler.shouldHideQuest(listed, team));
            assertFalse(IncompatibleQuestHandler.shouldHideQuest(lists, team));
        }
    }

    @Test
    void aCompletedQuestLeavesTheProgressOfOtherTeamsOnItsIncompatibleQuests(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            // A second team's data is made under a random id, and it has progress on task 0x25.
            TeamData other = ServerQuestFile.INSTANCE.getData(UUID.randomUUID());
            other.setProgress(task(0x25), 1L);
            TensuraRaceBinding.setRace(host.hostPlayer, "tensura:human", false);

            submit(host, STAY_HUMAN);

            // After the host completes STAY_HUMAN, the other team's progress is untouched, so
            // blocking applies only to the team that completed the quest.
            assertTrue(other.isStarted(quest(OFFER_ENDURANCE)));
        }
    }

    @Test
    void aCustomTaskAndRewardFromTheQuestFileRunAsTheMods(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            // The quest file's task of the mod's custom type is read as the mod's task class.
            assertInstanceOf(TensuraCustomTask.class, task(0x27));
            TensuraRaceBinding.setRace(host.hostPlayer, "tensura:human", false);

            host.tick(20);
            new SubmitTaskMessage(0x28).sendToServer();
            new ClaimRewardMessage(0x37, true).sendToServer();

            assertTrue(team(host).isCompleted(quest(0x17)));
            // Claiming reward 0x37 sets the host's max magicule to 500.
            assertEquals(500.0, TensuraPlayerBinding.getMaxMagicule(host.hostPlayer));
        }
    }

    @Test
    void aCustomTaskWithARaceAndAMagiculeSectionTakesTheMagiculeOnceWhenBothAreMetAndCompletes(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            // Task 0x27 of the quest file with an MP_MAX section of 1000, consumed, beside its race section.
            TensuraCustomTask custom = (TensuraCustomTask) task(0x27);
            CompoundTag nbt = new CompoundTag();
            // Writing the task out and reading it back with the added section keeps the task's
            // other settings, including its race section.
            custom.writeData(nbt);
            nbt.m_128379_("enable_ep_mp_ap_task", true);
            nbt.m_128359_("ep_mp_ap_resource_type", "MP_MAX");
            nbt.m_128356_("ep_mp_ap_amount", 1000L);
            nbt.m_128379_("ep_mp_ap_consume", true);
            custom.readData(nbt);
            TensuraPlayerBinding.setMaxMagicule(host.hostPlayer, 2500);

            // With the magicule in hand but no race, 40 ticks take nothing, because the section is
            // not consumed while the race is unmet.
            host.tick(40);
            assertEquals(2500.0, TensuraPlayerBinding.getMaxMagicule(host.hostPlayer));

            TensuraRaceBinding.setRace(host.hostPlayer, "tensura:human", false);
            host.tick(40);

            assertTrue(team(host).isCompleted(custom));
            // Once both sections are met, 1000 of the 2500 is taken a single time: 2500 - 1000 =
            // 1500. This holds even though 40 ticks allow several checks.
            assertEquals(1500.0, TensuraPlayerBinding.getMaxMagicule(host.hostPlayer));
        }
    }

    @Test
    void aPlayerWhoCreatesAPartyBringsTheirProgressToIt(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            team(host).setProgress(task(0x20), 1L);

            // Creating a party moves the host's personal progress into the party's data.
            PartyTeam party = FTBTeamsAPI.getManager().createParty(host.hostPlayer, "Party");

            // After the move, the host's team data is the party's data itself, and the client's
            // own data shows the completion.
            assertSame(ServerQuestFile.INSTANCE.getData(party.getId()), team(host));
            assertTrue(team(host).isCompleted(quest(BORN_HUMAN)));
            assertTrue(ClientQuestFile.INSTANCE.self.isCompleted(ClientQuestFile.INSTANCE.get(BORN_HUMAN)));
        }
    }

    @Test
    void withSplitDataEachMemberKeepsTheirOwnProgressInAParty(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            ((IQuestFileConfigAccessor) ServerQuestFile.INSTANCE).tensurajs$setSplitDataBetweenTeams(true);
            team(host).setProgress(task(0x20), 1L);

            PartyTeam party = FTBTeamsAPI.getManager().createParty(host.hostPlayer, "Party");

            // The party's data starts empty, and the host's data is still the data under their own
            // UUID, with BORN_HUMAN complete.
            assertFalse(ServerQuestFile.INSTANCE.getData(party.getId()).isStarted(quest(BORN_HUMAN)));
            assertSame(ServerQuestFile.INSTANCE.getData(host.hostPlayer.m_20148_()), team(host));
            assertTrue(team(host).isCompleted(quest(BORN_HUMAN)));
        }
    }

    @Test
    void anIconCutShortReadsAsNoIconAndTheTitleIsKept(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            buffer.m_130070_("Cut short");
            // The data holds a title and then a true flag, with no icon bytes after it, so the
            // read runs out partway through.
            buffer.writeBoolean(true);
            // An object of no type that reads more after its icon.
            QuestObjectBase object = new QuestObjectBase() {
            };

            object.readNetData(buffer);

            assertEquals("Cut short", object.title);
            // The shortfall gives the no-icon value, and the title read before it is kept.
            assertSame(ItemStack.f_41583_, object.icon);
        }
    }

    @Test
    void aTableRewardOfATypeIdTheClientLacksIsReadAsAnItemReward(@TempDir Path runDir) throws Exception {
        try (Host host = QuestBookTest.start(runDir)) {
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            // A table as the server writes it: the title, no icon, a count of one reward, the type
            // id 99 that the client does not know, that reward's item data, and its weight of 2.
            buffer.m_130070_("Loot");
            buffer.writeBoolean(false);
            buffer.m_130130_(1);
            buffer.m_130130_(99);
            new ItemReward(quest(BORN_HUMAN)).writeNetData(buffer);
            buffer.writeFloat(2F);
            RewardTable table = new RewardTable(new Quest(new Chapter(ClientQuestFile.INSTANCE)));

            table.readNetData(buffer);

            assertEquals(1, table.rewards.size());
            assertSame(RewardTypes.ITEM, table.rewards.get(0).reward.getType());
            assertEquals(2F, table.rewards.get(0).weight);
            // No bytes are left over, which shows the item reward's data was read rather than
            // skipped along with the unknown type.
            assertEquals(0, buffer.readableBytes());
        }
    }

    private static TeamData team(Host host) {
        // The host player's team data in the server quest file.
        return ServerQuestFile.INSTANCE.getData(host.hostPlayer);
    }

    private static Quest quest(long id) {
        return (Quest) ServerQuestFile.INSTANCE.get(id);
    }

    private static Task task(long id) {
        return (Task) ServerQuestFile.INSTANCE.get(id);
    }

    /** What the quest's first task's button in the quest book sends. */
    private static void submit(Host host, long quest) {
        // The message goes through the network path, so the server performs the submission as it
        // does for a click.
        new SubmitTaskMessage(quest(quest).tasks.get(0).id).sendToServer();
    }
}
