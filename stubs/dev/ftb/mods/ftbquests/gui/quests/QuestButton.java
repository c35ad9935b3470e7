// Stand-in for FTB Quests' QuestButton (outside code, client): a quest's button in the quest book, shown while the quest
// is visible to the client's team. A click views the quest; a right click in editing mode opens the quest's context menu,
// whose entries act on the selected quests too.
package dev.ftb.mods.ftbquests.gui.quests;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuestButton extends Button {
    public final Quest quest;
    public QuestScreen questScreen;

    public QuestButton(Panel panel, Quest quest) {
        super(panel, quest.getTitle(), QuestScreen.icon(quest));
        this.quest = quest;
        this.questScreen = (QuestScreen) panel.getGui();
    }

    @Override
    public boolean shouldDraw() {
        return super.shouldDraw() && quest.isVisible(questScreen.file.self);
    }

    /** The buttons of the quests this one depends on. */
    public Collection<QuestButton> getDependencies() {
        List<QuestButton> buttons = new ArrayList<>();
        quest.getDependencies().forEach(dependency -> questScreen.widgets.stream()
                .filter(widget -> widget instanceof QuestButton button && button.quest == dependency)
                .forEach(widget -> buttons.add((QuestButton) widget)));
        return buttons;
    }

    /** A click views the quest; a right click in editing mode opens its context menu. */
    @Override
    public void onClicked(MouseButton button) {
        List<ContextMenuItem> contextMenu = new ArrayList<>();
        Collection<Quest> selected = questScreen.selectedQuests;
        if (!button.isRight() || !questScreen.file.canEdit()) {
            questScreen.viewQuest(quest);
            return;
        }
        contextMenu.add(new ContextMenuItem(Component.m_237113_(selected.contains(quest) ? "Deselect" : "Select"),
                Icon.getIcon("ftbquests:textures/gui/select.png"), () -> {
                    if (!selected.remove(quest)) {
                        selected.add(quest);
                    }
                }));
        contextMenu.add(new ContextMenuItem(Component.m_237113_("Deselect all"),
                Icon.getIcon("ftbquests:textures/gui/deselect.png"), selected::clear));
        contextMenu.add(new ContextMenuItem(Component.m_237113_("Edit"),
                Icon.getIcon("ftbquests:textures/gui/settings.png"), () -> questScreen.editObject(quest)));
        contextMenu.add(new ContextMenuItem(Component.m_237113_("View"),
                Icon.getIcon("ftbquests:textures/gui/view.png"), () -> questScreen.viewQuest(quest)));
        questScreen.openContextMenu(contextMenu);
    }

    /** The title, and whether the client's team has completed the quest. */
    @Override
    public void draw(PoseStack pose, Theme theme, int x, int y, int w, int h) {
        drawBackground(pose, theme, x, y, w, h);
        icon.draw(pose, x, y, h, h);
        boolean completed = questScreen.file.self != null && questScreen.file.self.isCompleted(quest);
        theme.drawString(pose, title.getString() + (completed ? " (completed)" : ""), x + h + 4, y + (h - 8) / 2F, Color4I.WHITE, 0);
    }
}
