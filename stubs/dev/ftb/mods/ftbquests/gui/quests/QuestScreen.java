// Stand-in for FTB Quests' QuestScreen (outside code, client): the quest book of a client quest file.
package dev.ftb.mods.ftbquests.gui.quests;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QuestScreen extends BaseScreen {
    public final ClientQuestFile file;
    /** The quests selected in editing mode. */
    public final Set<Quest> selectedQuests = new LinkedHashSet<>();

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
    }

    @Override
    public void addWidgets() {
    }

    public void openContextMenu(List<ContextMenuItem> menu) {
        throw new UnsupportedOperationException("TODO quest book");
    }

    public void editObject(QuestObjectBase object) {
        throw new UnsupportedOperationException("TODO quest book");
    }

    public void deleteObject(QuestObjectBase object) {
        throw new UnsupportedOperationException("TODO quest book");
    }
}
