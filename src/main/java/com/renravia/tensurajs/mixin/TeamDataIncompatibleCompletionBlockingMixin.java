package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbquests.IncompatibleQuestHandler;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import java.util.Date;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to block completion and reward claiming for incompatible quests.
 * This prevents players from completing quests that should be hidden
 * for their team.
 */
@Mixin(TeamData.class)
public class TeamDataIncompatibleCompletionBlockingMixin {

    /**
     * Intercept quest completion to block incompatible quests.
     * This prevents players from manually completing quests that should be hidden.
     */
    @Inject(method = "setCompleted", at = @At("HEAD"), cancellable = true, remap = false)
    private void blockIncompatibleQuestCompletion(long id, Date time, CallbackInfoReturnable<Boolean> cir) {
        // A null time means the quest is being uncompleted, and that is never blocked.
        if (time == null) {
            return; // Let uncompleting pass through
        }

        TeamData data = (TeamData) (Object) this;
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        // Before the server quest file exists there is nothing to look up, so the call proceeds
        // unchanged.
        if (file == null) {
            return;
        }

        // Only Quest objects are checked. Other ids pass through.
        QuestObject obj = file.get(id);
        if (obj instanceof Quest) {
            Quest quest = (Quest) obj;
            // Block completion of incompatible quests
            if (IncompatibleQuestHandler.shouldHideQuest(quest, data)) {
                // Setting a return value at HEAD cancels setCompleted, so it returns false and
                // records no completion.
                cir.setReturnValue(false);
            }
        }
    }

    /**
     * Intercept reward claiming to block incompatible quest rewards.
     * This prevents players from claiming rewards from incompatible quests.
     */
    @Inject(method = "claimReward", at = @At("HEAD"), cancellable = true, remap = false)
    private void blockIncompatibleQuestRewardClaim(UUID player, Reward reward, long notify, CallbackInfoReturnable<Boolean> cir) {
        TeamData data = (TeamData) (Object) this;
        Quest quest = reward.quest;

        // A reward with no quest is never blocked.
        if (quest == null) {
            return;
        }

        // Block reward claiming for incompatible quests
        if (IncompatibleQuestHandler.shouldHideQuest(quest, data)) {
            // This cancels claimReward before its body runs, and the call returns false.
            cir.setReturnValue(false);
        }
    }
}
