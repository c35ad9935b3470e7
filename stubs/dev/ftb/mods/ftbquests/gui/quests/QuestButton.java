// Stand-in for FTB Quests' QuestButton (outside code, client): a quest's button in the quest book; the stand-in's
// quests have no dependencies.
package dev.ftb.mods.ftbquests.gui.quests;

import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.Collection;
import java.util.List;

public class QuestButton extends Button {
    public final Quest quest;
    public QuestScreen questScreen;

    public QuestButton(Panel panel, Quest quest) {
        super(panel, quest.getTitle(), ItemIcon.getItemIcon(quest.icon.m_41720_()));
        this.quest = quest;
        this.questScreen = (QuestScreen) panel.getGui();
    }

    @Override
    public boolean shouldDraw() {
        return super.shouldDraw();
    }

    /** The buttons of the quests this one depends on. */
    public Collection<QuestButton> getDependencies() {
        return List.of();
    }

    @Override
    public void onClicked(MouseButton button) {
    }
}
