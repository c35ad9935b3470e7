// Stand-in for FTB Quests' ProgressChange (outside code): what a forced change of a team's progress is, and who asked.
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.UUID;

public class ProgressChange {
    public final QuestFile file;
    public QuestObjectBase origin;
    /** True to take progress back to none, false to complete. */
    public boolean reset;
    public UUID player;
    public boolean notifications = true;

    public ProgressChange(QuestFile file) {
        this.file = file;
    }
}
