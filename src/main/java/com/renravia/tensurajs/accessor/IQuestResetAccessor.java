package com.renravia.tensurajs.accessor;

import com.renravia.tensurajs.ftbquests.ResetOption;

/**
 * Accessor interface for Quest reset mixin
 * Provides access to the reset fields added by the mixin
 */
public interface IQuestResetAccessor {
    /**
     * Chapters and tasks hold booleans, but quests keep a ResetOption for each of the three reset
     * kinds.
     */
    ResetOption tensurajs$getResetOnCharacterReset();
    void tensurajs$setResetOnCharacterReset(ResetOption resetOnCharacterReset);

    ResetOption tensurajs$getResetOnSkillReset();
    void tensurajs$setResetOnSkillReset(ResetOption resetOnSkillReset);

    ResetOption tensurajs$getResetOnRaceReset();
    void tensurajs$setResetOnRaceReset(ResetOption resetOnRaceReset);
}
