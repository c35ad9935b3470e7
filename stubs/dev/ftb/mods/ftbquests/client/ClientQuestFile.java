// Stand-in for FTB Quests' ClientQuestFile (outside code, client): the quest file as the client has it, with its own
// team's data. The stand-in's client reads the server's quest file, so none is made here.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

public class ClientQuestFile extends QuestFile {
    public static ClientQuestFile INSTANCE;

    public TeamData self;

    /** Whether the player may edit the quests; the stand-in's client has no editing mode. */
    public boolean canEdit() {
        return false;
    }
}
