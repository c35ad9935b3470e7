/*
 * Resets FTB Quests progress for a player's team after that player's character, race or skill is
 * reset. Each of the three entry points walks every chapter of ServerQuestFile.INSTANCE and reads
 * the chapter's flag for its reset kind through IChapterResetAccessor. It passes that flag into
 * each quest's own setting to decide whether the whole quest is force-reset. Independently of that
 * decision, resetFlagged then resets single tasks and rewards whose own flag for the same reset
 * kind is set. The three methods differ only in which accessor getters they call and in their log
 * text.
 */
package com.renravia.tensurajs.ftbquests;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.accessor.IChapterResetAccessor;
import com.renravia.tensurajs.accessor.IQuestResetAccessor;
import com.renravia.tensurajs.accessor.IRewardResetAccessor;
import com.renravia.tensurajs.accessor.ITaskResetAccessor;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ProgressChange;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Predicate;

/**
 * Handles quest reset logic based on character events and skill changes
 */
public class QuestResetHandler {

    /**
     * Reset quests on character reset
     */
    public static void onCharacterReset(ServerPlayer player) {
        // A null player, a null m_20194_ result, a missing server quest file or missing team data
        // ends the call with no progress changed.
        if (player == null || player.m_20194_() == null) {
            return;
        }

        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            return;
        }

        // Progress lives in the team's data, so every reset below affects the player's whole team,
        // not only the player.
        TeamData teamData = file.getData(player);
        if (teamData == null) {
            return;
        }

        // Get all chapters and their child quests that should be reset
        for (Chapter chapter : file.getAllChapters()) {
            IChapterResetAccessor chapterAccessor;
            // A chapter whose class lacks the accessor throws ClassCastException here; it is
            // logged and all its quests are skipped, their flagged tasks and rewards included.
            try {
                chapterAccessor = (IChapterResetAccessor) chapter;
            } catch (ClassCastException e) {
                // Mixin not applied, skip this chapter
                TensuraJS.LOGGER.warn("ChapterResetMixin not applied to chapter {}, skipping", chapter.id);
                continue;
            }
            boolean resetOnCharacterReset = chapterAccessor.tensurajs$getResetOnCharacterReset();
            TensuraJS.LOGGER.debug("QuestResetHandler: Chapter {} resetOnCharacterReset = {}", 
                chapter.id, resetOnCharacterReset);
            
            for (Quest quest : chapter.getQuests()) {
                IQuestResetAccessor questAccessor;
                try {
                    questAccessor = (IQuestResetAccessor) quest;
                } catch (ClassCastException e) {
                    // Mixin not applied, skip this quest
                    TensuraJS.LOGGER.warn("QuestResetMixin not applied to quest {}, skipping", quest.id);
                    continue;
                }
                var questReset = questAccessor.tensurajs$getResetOnCharacterReset();
                // The chapter flag is passed into the quest's own setting, which turns it into the
                // final decision for this quest.
                boolean shouldReset = questReset.getValue(resetOnCharacterReset);
                
                if (shouldReset) {
                    // Reset the quest for this player using ProgressChange
                    ProgressChange change = new ProgressChange(file);
                    change.origin = quest;
                    // reset true marks this change as a reset of progress rather than a forced
                    // completion.
                    change.reset = true;
                    change.player = player.m_20148_();
                    change.notifications = false;
                    
                    // forceProgressRaw applies the change straight to teamData; resetFlagged still
                    // runs afterwards on the same quest, even after a full quest reset.
                    quest.forceProgressRaw(teamData, change);
                    
                    TensuraJS.LOGGER.debug("QuestResetHandler: Reset quest {} for player {}", quest.id, player.m_7755_().getString());
                }
                // Tasks and rewards flagged for this reset are reset on their own.
                resetFlagged(teamData, quest, ITaskResetAccessor::tensurajs$getResetOnCharacterReset, IRewardResetAccessor::tensurajs$getResetOnCharacterReset);
            }
        }
        
        // Logged once per call, whether or not any quest was actually reset.
        TensuraJS.LOGGER.info("Reset quests for character reset: " + player.m_7755_().getString());
    }

    /**
     * Reset quests on race reset
     */
    public static void onRaceReset(ServerPlayer player) {
        // Same flow as onCharacterReset, but every flag read at chapter, quest, task and reward
        // level is the race-reset one.
        if (player == null || player.m_20194_() == null) {
            return;
        }

        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            return;
        }

        TeamData teamData = file.getData(player);
        if (teamData == null) {
            return;
        }

        for (Chapter chapter : file.getAllChapters()) {
            IChapterResetAccessor chapterAccessor;
            try {
                chapterAccessor = (IChapterResetAccessor) chapter;
            } catch (ClassCastException e) {
                TensuraJS.LOGGER.warn("ChapterResetMixin not applied to chapter {}, skipping", chapter.id);
                continue;
            }
            // Read once per chapter and fed to each of its quests below.
            boolean resetOnRaceReset = chapterAccessor.tensurajs$getResetOnRaceReset();
            TensuraJS.LOGGER.debug("QuestResetHandler: Chapter {} resetOnRaceReset = {}", 
                chapter.id, resetOnRaceReset);
            
            for (Quest quest : chapter.getQuests()) {
                IQuestResetAccessor questAccessor;
                try {
                    questAccessor = (IQuestResetAccessor) quest;
                } catch (ClassCastException e) {
                    TensuraJS.LOGGER.warn("QuestResetMixin not applied to quest {}, skipping", quest.id);
                    continue;
                }
                var questReset = questAccessor.tensurajs$getResetOnRaceReset();
                boolean shouldReset = questReset.getValue(resetOnRaceReset);
                
                if (shouldReset) {
                    // Reset the quest for this player using ProgressChange
                    ProgressChange change = new ProgressChange(file);
                    change.origin = quest;
                    change.reset = true;
                    change.player = player.m_20148_();
                    change.notifications = false;
                    
                    // Quests whose setting resolves to false keep their progress here, yet their
                    // race-flagged tasks and rewards are still reset just after.
                    quest.forceProgressRaw(teamData, change);
                    
                    TensuraJS.LOGGER.debug("QuestResetHandler: Reset quest {} for player {}", quest.id, player.m_7755_().getString());
                }
                // Tasks and rewards flagged for this reset are reset on their own.
                resetFlagged(teamData, quest, ITaskResetAccessor::tensurajs$getResetOnRaceReset, IRewardResetAccessor::tensurajs$getResetOnRaceReset);
            }
        }
        
        TensuraJS.LOGGER.info("Reset quests for race reset: " + player.m_7755_().getString());
    }

    /**
     * Reset quests on skill reset
     */
    public static void onSkillReset(ServerPlayer player) {
        // Same flow again, this time reading the skill-reset flags at every level.
        if (player == null || player.m_20194_() == null) {
            return;
        }

        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null) {
            return;
        }

        TeamData teamData = file.getData(player);
        if (teamData == null) {
            return;
        }

        for (Chapter chapter : file.getAllChapters()) {
            IChapterResetAccessor chapterAccessor;
            try {
                chapterAccessor = (IChapterResetAccessor) chapter;
            } catch (ClassCastException e) {
                TensuraJS.LOGGER.warn("ChapterResetMixin not applied to chapter {}, skipping", chapter.id);
                continue;
            }
            boolean resetOnSkillReset = chapterAccessor.tensurajs$getResetOnSkillReset();
            TensuraJS.LOGGER.debug("QuestResetHandler: Chapter {} resetOnSkillReset = {}", 
                chapter.id, resetOnSkillReset);
            
            for (Quest quest : chapter.getQuests()) {
                IQuestResetAccessor questAccessor;
                try {
                    questAccessor = (IQuestResetAccessor) quest;
                } catch (ClassCastException e) {
                    TensuraJS.LOGGER.warn("QuestResetMixin not applied to quest {}, skipping", quest.id);
                    continue;
                }
                // The chapter's skill flag feeds this quest's decision, exactly as in the other
                // two handlers.
                var questReset = questAccessor.tensurajs$getResetOnSkillReset();
                boolean shouldReset = questReset.getValue(resetOnSkillReset);
                
                if (shouldReset) {
                    // Reset the quest for this player using ProgressChange
                    ProgressChange change = new ProgressChange(file);
                    change.origin = quest;
                    change.reset = true;
                    change.player = player.m_20148_();
                    change.notifications = false;
                    
                    // For a quest that is reset, the change is applied before its flagged tasks
                    // and rewards, so those resets run on already-cleared data.
                    quest.forceProgressRaw(teamData, change);
                    
                    TensuraJS.LOGGER.debug("QuestResetHandler: Reset quest {} for player {}", quest.id, player.m_7755_().getString());
                }
                // Tasks and rewards flagged for this reset are reset on their own.
                resetFlagged(teamData, quest, ITaskResetAccessor::tensurajs$getResetOnSkillReset, IRewardResetAccessor::tensurajs$getResetOnSkillReset);
            }
        }
        
        TensuraJS.LOGGER.info("Reset quests for skill reset: " + player.m_7755_().getString());
    }

    /**
     * A task flagged for the reset loses its team's progress, and a flagged reward can be claimed again.
     */
    private static void resetFlagged(TeamData teamData, Quest quest, Predicate<ITaskResetAccessor> taskFlag,
                                     Predicate<IRewardResetAccessor> rewardFlag) {
        // The two predicates choose which reset kind's flag is read; these casts have no
        // ClassCastException handling, so a task or reward lacking the accessor propagates the
        // exception out of the calling reset method.
        for (Task task : quest.tasks) {
            if (taskFlag.test((ITaskResetAccessor) task)) {
                teamData.resetProgress(task);
            }
        }
        // Rewards are handled after all of the quest's tasks, each flag checked on its own.
        for (Reward reward : quest.rewards) {
            if (rewardFlag.test((IRewardResetAccessor) reward)) {
                teamData.resetReward(reward);
            }
        }
    }
}
