/*
 * Adds a tag's "reset_counter" value to the player's prestige, the same read-add-write as
 * ResetCounterReward.claim. A null player or tag does nothing.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class ResetCounterRewardHandler {

    public static void handle(ServerPlayer player, boolean notify, CompoundTag data) {
        if (player == null || data == null) return;

        int resetCounter = data.m_128451_("reset_counter");
        // For example, prestige 4 plus a reset_counter of 1 is written back as 5.
        TensuraPlayerBinding.setPrestige(player,
            TensuraPlayerBinding.getPrestige(player) + resetCounter);
    }
}
