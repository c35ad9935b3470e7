package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbquests.IncompatibleQuestHandler;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to block task progression for quests that use reset-on-demand tasks
 * incompatible with the player's current character, so hidden quests
 * cannot be completed.
 */
@Mixin(TeamData.class)
public class TeamDataIncompatibleBlockingMixin {

    /**
     * Runs at RETURN, so it can only turn an allowed start into false and never allows one the
     * original refused.
     */
    @Inject(method = "canStartTasks", at = @At("RETURN"), cancellable = true, remap = false)
    private void blockIncompatibleQuestTasks(Quest quest, CallbackInfoReturnable<Boolean> cir) {
        // If the original checks already disallow, don't override
        if (!cir.getReturnValue()) return;

        // If this quest is hidden for the TeamData's player, prevent starting tasks
        if (IncompatibleQuestHandler.shouldHideQuest(quest, (TeamData) (Object) this)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Cancelled at HEAD, so no progress value is stored for tasks of a hidden quest. Tasks without
     * a quest are never blocked.
     */
    @Inject(method = "setProgress", at = @At("HEAD"), cancellable = true, remap = false)
    private void blockIncompatibleTaskProgress(Task task, long value, CallbackInfo ci) {
        Quest quest = task.quest;
        if (quest == null) return;

        // If the parent quest is hidden due to incompatible reset-on-demand tasks,
        // block task progression by canceling the setProgress call.
        if (IncompatibleQuestHandler.shouldHideQuest(quest, (TeamData) (Object) this)) {
            ci.cancel();
            return;
        }
    }
}
