// Stand-in for FTB Quests' QuestObject (outside code): a part of the quest file that a team can start and complete.
package dev.ftb.mods.ftbquests.quest;

public abstract class QuestObject extends QuestObjectBase {
}
