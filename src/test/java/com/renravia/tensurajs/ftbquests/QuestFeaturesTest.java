package com.renravia.tensurajs.ftbquests;

import com.renravia.tensurajs.accessor.IChapterResetAccessor;
import com.renravia.tensurajs.accessor.IQuestIncompatibleAccessor;
import com.renravia.tensurajs.accessor.IQuestResetAccessor;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.CustomTask;
import dev.ftb.mods.ftbquests.quest.task.Task;

import example.Host;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The reset and incompatible-quest features read flags that the mod's mixins add to FTB Quests' chapters and quests;
 * mixins are not applied in the stand-in host, so the chapters and quests here carry those flags themselves.
 */
class QuestFeaturesTest {
    private static long nextId = 1;

    @Test
    void aCharacterResetResetsTheQuestsItsChapterOrTheQuestMarks(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            ResetChapter marked = chapter(file, true, false, false);
            Task byChapter = task(quest(marked, ResetOption.CHAPTER_DEFAULT));
            Task keptByQuest = task(quest(marked, ResetOption.FALSE));
            ResetChapter unmarked = chapter(file, false, false, false);
            Task byQuest = task(quest(unmarked, ResetOption.TRUE));
            Task keptByChapter = task(quest(unmarked, ResetOption.CHAPTER_DEFAULT));
            Chapter withoutFlags = new Chapter(file);
            file.getAllChapters().add(0, withoutFlags);
            Quest plain = new Quest(withoutFlags);
            withoutFlags.getQuests().add(plain);
            Task plainTask = task(plain);
            TeamData team = file.getData(host.hostPlayer);
            for (Task task : List.of(byChapter, keptByQuest, byQuest, keptByChapter, plainTask)) {
                team.setProgress(task, 1L);
            }

            QuestResetHandler.onCharacterReset(host.hostPlayer);

            assertEquals(0L, team.getProgress(byChapter));
            assertEquals(0L, team.getProgress(byQuest));
            assertEquals(1L, team.getProgress(keptByQuest));
            assertEquals(1L, team.getProgress(keptByChapter));
            assertEquals(1L, team.getProgress(plainTask));
        }
    }

    @Test
    void raceAndSkillResetsEachReadTheirOwnFlag(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            Task task = task(quest(chapter(file, false, true, false), ResetOption.CHAPTER_DEFAULT));
            TeamData team = file.getData(host.hostPlayer);
            team.setProgress(task, 1L);

            QuestResetHandler.onSkillReset(host.hostPlayer);
            assertEquals(1L, team.getProgress(task));
            QuestResetHandler.onRaceReset(host.hostPlayer);
            assertEquals(0L, team.getProgress(task));
        }
    }

    @Test
    void aQuestIsHiddenOnceAQuestIncompatibleWithItInEitherDirectionIsCompleted(@TempDir Path runDir) throws Exception {
        try (Host host = start(runDir)) {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            Chapter chapter = new Chapter(file);
            file.getAllChapters().add(chapter);
            IncompatibleQuest lists = new IncompatibleQuest(chapter);
            IncompatibleQuest listed = new IncompatibleQuest(chapter);
            IncompatibleQuest other = new IncompatibleQuest(chapter);
            for (IncompatibleQuest quest : List.of(lists, listed, other)) {
                quest.id = nextId++;
                chapter.getQuests().add(quest);
                task(quest);
            }
            lists.tensurajs$addIncompatibleQuest(listed.id);
            TeamData team = file.getData(host.hostPlayer);
            assertFalse(IncompatibleQuestHandler.shouldHideQuest(lists, team));
            assertFalse(IncompatibleQuestHandler.shouldHideQuest(listed, team));

            team.setProgress(listed.tasks.get(0), 1L);
            assertTrue(IncompatibleQuestHandler.shouldHideQuest(lists, team));
            assertFalse(IncompatibleQuestHandler.shouldHideQuest(other, team));

            team.resetProgress(listed.tasks.get(0));
            team.setProgress(lists.tasks.get(0), 1L);
            assertTrue(IncompatibleQuestHandler.shouldHideQuest(listed, team));
            assertFalse(IncompatibleQuestHandler.shouldHideQuest(other, team));
        }
    }

    private static Host start(Path runDir) throws Exception {
        return Host.start(runDir, "Host", new PrintStream(OutputStream.nullOutputStream()));
    }

    private static ResetChapter chapter(QuestFile file, boolean character, boolean race, boolean skill) {
        ResetChapter chapter = new ResetChapter(file);
        chapter.id = nextId++;
        chapter.tensurajs$setResetOnCharacterReset(character);
        chapter.tensurajs$setResetOnRaceReset(race);
        chapter.tensurajs$setResetOnSkillReset(skill);
        file.getAllChapters().add(chapter);
        return chapter;
    }

    /** A quest whose three reset options are all the given one. */
    private static ResetQuest quest(Chapter chapter, ResetOption option) {
        ResetQuest quest = new ResetQuest(chapter);
        quest.id = nextId++;
        quest.tensurajs$setResetOnCharacterReset(option);
        quest.tensurajs$setResetOnRaceReset(option);
        quest.tensurajs$setResetOnSkillReset(option);
        chapter.getQuests().add(quest);
        return quest;
    }

    private static Task task(Quest quest) {
        CustomTask task = new CustomTask(quest);
        task.id = nextId++;
        quest.tasks.add(task);
        return task;
    }

    /** A chapter with the flags ChapterResetMixin gives chapters. */
    private static final class ResetChapter extends Chapter implements IChapterResetAccessor {
        private boolean character;
        private boolean skill;
        private boolean race;

        ResetChapter(QuestFile file) {
            super(file);
        }

        public boolean tensurajs$getResetOnCharacterReset() { return character; }
        public void tensurajs$setResetOnCharacterReset(boolean value) { character = value; }
        public boolean tensurajs$getResetOnSkillReset() { return skill; }
        public void tensurajs$setResetOnSkillReset(boolean value) { skill = value; }
        public boolean tensurajs$getResetOnRaceReset() { return race; }
        public void tensurajs$setResetOnRaceReset(boolean value) { race = value; }
    }

    /** A quest with the options QuestResetMixin gives quests. */
    private static final class ResetQuest extends Quest implements IQuestResetAccessor {
        private ResetOption character = ResetOption.CHAPTER_DEFAULT;
        private ResetOption skill = ResetOption.CHAPTER_DEFAULT;
        private ResetOption race = ResetOption.CHAPTER_DEFAULT;

        ResetQuest(Chapter chapter) {
            super(chapter);
        }

        public ResetOption tensurajs$getResetOnCharacterReset() { return character; }
        public void tensurajs$setResetOnCharacterReset(ResetOption value) { character = value; }
        public ResetOption tensurajs$getResetOnSkillReset() { return skill; }
        public void tensurajs$setResetOnSkillReset(ResetOption value) { skill = value; }
        public ResetOption tensurajs$getResetOnRaceReset() { return race; }
        public void tensurajs$setResetOnRaceReset(ResetOption value) { race = value; }
    }

    /** A quest with the incompatible-quest list QuestIncompatibleMixin gives quests. */
    private static final class IncompatibleQuest extends Quest implements IQuestIncompatibleAccessor {
        private final List<Long> ids = new ArrayList<>();

        IncompatibleQuest(Chapter chapter) {
            super(chapter);
        }

        public List<Long> tensurajs$getIncompatibleQuestIds() { return ids; }
        public void tensurajs$addIncompatibleQuest(long questId) { ids.add(questId); }
        public void tensurajs$removeIncompatibleQuest(long questId) { ids.remove(questId); }
        public void tensurajs$clearIncompatibleQuests() { ids.clear(); }
    }
}
