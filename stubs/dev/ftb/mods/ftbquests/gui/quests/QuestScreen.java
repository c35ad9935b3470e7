// Stand-in for FTB Quests' QuestScreen (outside code, client): the quest book of a client quest file; nothing opens it here.
package dev.ftb.mods.ftbquests.gui.quests;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;

public class QuestScreen extends BaseScreen {
    public final ClientQuestFile file;

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
    }

    @Override
    public void addWidgets() {
    }
}
