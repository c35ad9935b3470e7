package com.renravia.tensurajs.accessor;

/**
 * Accessor interface for the chapter reset mixin
 * Provides access to the reset settings added by the mixin
 */
public interface IChapterResetAccessor {
    /**
     * Each reset kind has a boolean flag with a getter and a setter. The tensurajs$ prefix marks
     * members that a mixin adds to the target class.
     */
    boolean tensurajs$getResetOnCharacterReset();
    void tensurajs$setResetOnCharacterReset(boolean resetOnCharacterReset);

    boolean tensurajs$getResetOnSkillReset();
    void tensurajs$setResetOnSkillReset(boolean resetOnSkillReset);

    boolean tensurajs$getResetOnRaceReset();
    void tensurajs$setResetOnRaceReset(boolean resetOnRaceReset);
}
