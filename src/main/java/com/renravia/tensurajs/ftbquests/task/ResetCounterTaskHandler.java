/*
 * Applies the ResetCounterTask prestige rule to a CustomTask, taking the threshold from the config
 * tag's required_reset_counter int and setting progress to 1 once the player's prestige reaches
 * it, otherwise 0.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;

import dev.ftb.mods.ftbquests.quest.task.CustomTask;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Evaluates ResetCounterTask progress for a custom task.
 */
public class ResetCounterTaskHandler {
    
    public static void handle(CustomTask.Data data, ServerPlayer player, CompoundTag config) {
        // A null player or config leaves progress unchanged.
        if (player == null || config == null) {
            return;
        }
        
        int requiredReset = config.m_128451_("required_reset_counter");
        
        // Inclusive: with a threshold of 2, a prestige of 2 sets progress to 1.
        if (TensuraPlayerBinding.getPrestige(player) >= requiredReset) {
            data.setProgress(1L);
        } else {
            data.setProgress(0L);
        }
    }
}
