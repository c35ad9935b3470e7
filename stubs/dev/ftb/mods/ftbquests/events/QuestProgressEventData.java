// Stand-in for FTB Quests' QuestProgressEventData (outside code): the team whose progress a quest event is about.
package dev.ftb.mods.ftbquests.events;

import dev.ftb.mods.ftbquests.quest.TeamData;

public class QuestProgressEventData {
    private final TeamData teamData;

    public QuestProgressEventData(TeamData teamData) {
        this.teamData = teamData;
    }

    public TeamData getTeamData() {
        return teamData;
    }
}
