// Stand-in for FTB Quests' QuestButton (outside code, client): a quest's button in the quest book; the stand-in's
// quests have no dependencies.
package dev.ftb.mods.ftbquests.gui.quests;

import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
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

    /** A right click in editing mode opens the quest's context menu; its entries act on the selected quests too. */
    @Override
    public void onClicked(MouseButton button) {
        List<ContextMenuItem> contextMenu = new ArrayList<>();
        Collection<Quest> selected = questScreen.selectedQuests;
        if (!button.isRight() || !questScreen.file.canEdit()) {
            return;
        }
        contextMenu.add(new ContextMenuItem(Component.m_237115_(selected.contains(quest) ? "ftbquests.gui.deselect" : "ftbquests.gui.select"),
                Icon.getIcon("ftbquests:textures/gui/select.png"), () -> {
                    if (!selected.remove(quest)) {
                        selected.add(quest);
                    }
                }));
        contextMenu.add(new ContextMenuItem(Component.m_237115_("ftbquests.gui.deselect_all"),
                Icon.getIcon("ftbquests:textures/gui/deselect.png"), selected::clear));
        contextMenu.add(new ContextMenuItem(Component.m_237115_("ftbquests.gui.edit"),
                Icon.getIcon("ftbquests:textures/gui/settings.png"), () -> questScreen.editObject(quest)));
        contextMenu.add(new ContextMenuItem(Component.m_237115_("selectServer.delete"),
                Icon.getIcon("ftbquests:textures/gui/delete.png"), () -> questScreen.deleteObject(quest)));
        questScreen.openContextMenu(contextMenu);
    }
}
