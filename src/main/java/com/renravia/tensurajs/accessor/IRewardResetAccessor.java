package com.renravia.tensurajs.accessor;

/**
 * Accessor interface for the reward reset mixin
 * Provides access to the reset flags added by the mixin
 */
public interface IRewardResetAccessor {
    boolean tensurajs$getResetOnCharacterReset();

    boolean tensurajs$getResetOnSkillReset();

    boolean tensurajs$getResetOnRaceReset();
}
