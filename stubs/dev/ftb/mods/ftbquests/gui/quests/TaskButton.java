// Stand-in for FTB Quests' TaskButton (outside code, client): a task of the viewed quest in the quest book, with the
// team's progress. A click calls the task's own onButtonClicked, told whether the team can progress the task now; a
// right click in editing mode opens the task's config.
package dev.ftb.mods.ftbquests.gui.quests;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

public class TaskButton extends Button {
    public final QuestScreen questScreen;
    public final Task task;

    public TaskButton(QuestScreen questScreen, Task task) {
        super(questScreen, task.getTitle(), QuestScreen.icon(task));
        this.questScreen = questScreen;
        this.task = task;
    }

    /** The quest's tasks may start for the team, and this one is not done. */
    public boolean canClick() {
        TeamData data = questScreen.file.self;
        return data != null && data.canStartTasks(task.quest) && !data.isCompleted(task);
    }

    @Override
    public void onClicked(MouseButton button) {
        if (button.isRight() && questScreen.file.canEdit()) {
            questScreen.editObject(task);
        } else {
            task.onButtonClicked(this, canClick());
        }
    }

    @Override
    public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        drawBackground(pose, theme, x, y, w, h);
        icon.draw(pose, x, y, h, h);
        long progress = questScreen.file.self == null ? 0L : task.getProgress(questScreen.file.self);
        theme.drawString(pose, title.getString() + " " + progress + "/" + task.getMaxProgress(), x + h + 4, y + (h - 8) / 2F, Color4I.WHITE, 0);
    }
}
