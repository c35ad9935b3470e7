package com.renravia.tensurajs.accessor;

/**
 * Accessor interface for QuestFile config access
 * Used to access tensurajs$splitDataBetweenTeams config
 */
public interface IQuestFileConfigAccessor {
    /**
     * Whether quest data is split between teams. The setter below writes the same flag.
     */
    boolean tensurajs$getSplitDataBetweenTeams();
    void tensurajs$setSplitDataBetweenTeams(boolean split);
}
