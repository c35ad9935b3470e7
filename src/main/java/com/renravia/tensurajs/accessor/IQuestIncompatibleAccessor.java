package com.renravia.tensurajs.accessor;

import java.util.List;

/**
 * Accessor interface for Quest incompatibility mixin
 * Provides access to the incompatible quest fields added by the mixin
 */
public interface IQuestIncompatibleAccessor {
    /**
     * Incompatible quests are tracked by long ids. The add, remove and clear methods below change
     * the same list.
     */
    List<Long> tensurajs$getIncompatibleQuestIds();
    void tensurajs$addIncompatibleQuest(long questId);
    void tensurajs$removeIncompatibleQuest(long questId);
    void tensurajs$clearIncompatibleQuests();
}
