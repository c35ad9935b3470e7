package com.renravia.tensurajs.accessor;

/**
 * Accessor interface for Task reset mixin
 * Provides access to the reset fields added by the mixin
 */
public interface ITaskResetAccessor {
    /**
     * Task-level boolean flags for character, skill and race resets, read and written in getter
     * and setter pairs.
     */
    boolean tensurajs$getResetOnCharacterReset();
    void tensurajs$setResetOnCharacterReset(boolean resetOnCharacterReset);

    boolean tensurajs$getResetOnSkillReset();
    void tensurajs$setResetOnSkillReset(boolean resetOnSkillReset);

    boolean tensurajs$getResetOnRaceReset();
    void tensurajs$setResetOnRaceReset(boolean resetOnRaceReset);
}
