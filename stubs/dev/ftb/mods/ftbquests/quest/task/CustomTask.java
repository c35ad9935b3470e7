// Stand-in for FTB Quests' CustomTask (outside code): a task whose maximum and check interval its owner sets.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

public class CustomTask extends Task {
    public long maxProgress = 1L;
    public int checkTimer = 0;

    public CustomTask(Quest quest) {
        super(quest);
    }

    @Override
    public TaskType getType() {
        return TaskTypes.CUSTOM;
    }

    @Override
    public long getMaxProgress() {
        return maxProgress;
    }

    @Override
    public int autoSubmitOnPlayerTick() {
        return checkTimer;
    }

    /** A team's progress on one custom task, as a check sees it. */
    public static class Data {
        public final CustomTask task;
        public final TeamData teamData;

        public Data(CustomTask task, TeamData teamData) {
            this.task = task;
            this.teamData = teamData;
        }

        public long getProgress() {
            return teamData.getProgress(task);
        }

        public void setProgress(long progress) {
            teamData.setProgress(task, progress);
        }
    }
}
