// Stand-in for FTB Quests' ConfigQuestObject (outside code): an editor value that picks a quest object the filter takes.
package dev.ftb.mods.ftbquests.util;

import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.util.function.Predicate;

public class ConfigQuestObject<T extends QuestObjectBase> extends ConfigValue<T> {
    public final Predicate<QuestObjectBase> filter;

    public ConfigQuestObject(Predicate<QuestObjectBase> filter) {
        this.filter = filter;
    }
}
