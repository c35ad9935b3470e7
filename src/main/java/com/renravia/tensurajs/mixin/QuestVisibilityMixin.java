/*
 * Hides a quest before its dependency check runs: inside isVisible, just before getDependencies is
 * called, IncompatibleQuestHandler decides whether to hide the quest for the given team data.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbquests.IncompatibleQuestHandler;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Quest.class)
public class QuestVisibilityMixin {
    @Inject(
            method = "isVisible",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbquests/quest/Quest;getDependencies()Ljava/util/stream/Stream;",
                    shift = At.Shift.BEFORE
            ),
            cancellable = true,
            remap = false
    )
    private void checkIncompatibleQuests(TeamData data, CallbackInfoReturnable<Boolean> cir) {
        Quest quest = (Quest) (Object) this;
        // When the handler says to hide it, isVisible returns false at once and the
        // dependency-based check is skipped; otherwise isVisible carries on unchanged.
        if (IncompatibleQuestHandler.shouldHideQuest(quest, data)) {
            cir.setReturnValue(false);
            cir.cancel();
        }
    }
}
