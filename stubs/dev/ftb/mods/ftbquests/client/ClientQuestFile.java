// Stand-in for FTB Quests' ClientQuestFile (outside code, client): the quest file as the server sent it to the client
// (SyncQuestsMessage), with its own team's data (SyncTeamDataMessage).
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

public class ClientQuestFile extends QuestFile {
    public static ClientQuestFile INSTANCE;

    public TeamData self;
    /** Whether the server lets this player edit the quests. */
    public boolean mayEdit;
    /** Turned on and off in the quest book by a player who may edit. */
    public boolean editingMode;

    /** Whether the quest book is in editing mode. */
    public boolean canEdit() {
        return mayEdit && editingMode;
    }
}
