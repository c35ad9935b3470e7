/*
 * Runs before QuestFile reads its full network data and touches every task and reward type the
 * integration declares. Reading the static fields of FTBQuestsIntegration makes the JVM initialize
 * that class first if it has not been initialized. The hook then tries creating skill and race
 * tasks and rewards on a throwaway quest. It logs whether the skill pair is present. Every failure
 * is caught and logged, so reading the quest file always goes on.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;
import com.renravia.tensurajs.ftbquests.reward.EPMPAPReward;
import com.renravia.tensurajs.ftbquests.reward.RaceReward;
import com.renravia.tensurajs.ftbquests.reward.ResetCounterReward;
import com.renravia.tensurajs.ftbquests.reward.SkillReward;
import com.renravia.tensurajs.ftbquests.reward.SpiritReward;
import com.renravia.tensurajs.ftbquests.task.EPMPAPTask;
import com.renravia.tensurajs.ftbquests.task.RaceTask;
import com.renravia.tensurajs.ftbquests.task.ResetCounterTask;
import com.renravia.tensurajs.ftbquests.task.SkillTask;
import com.renravia.tensurajs.ftbquests.task.SpiritTask;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(QuestFile.class)
public class QuestFileTypeRegistrationMixin {

    /**
     * require = 1 makes the mixin fail to apply unless this injection lands on exactly this
     * readNetDataFull overload.
     */
    @Inject(method = "readNetDataFull(Lnet/minecraft/network/FriendlyByteBuf;)V", at = @At("HEAD"), remap = false, require = 1)
    private void ensureTypesRegisteredBeforeReading(FriendlyByteBuf buffer, CallbackInfo ci) {
        // Without the ftbquests mod loaded, the hook does nothing.
        if (!ModList.get().isLoaded("ftbquests")) {
            return;
        }

        // This try catches failures from the field reads and from the logging below. An error is
        // logged and the method returns normally, so readNetDataFull still runs.
        try {
            // Read all integration types first
            TaskType skillTask = FTBQuestsIntegration.SKILL_TASK;
            // These field values are used only for the null checks and the trial creation below.
            RewardType skillReward = FTBQuestsIntegration.SKILL_REWARD;
            TaskType raceTask = FTBQuestsIntegration.RACE_TASK;
            RewardType raceReward = FTBQuestsIntegration.RACE_REWARD;
            TaskType epMpApTask = FTBQuestsIntegration.EP_MP_AP_TASK;
            RewardType epMpApReward = FTBQuestsIntegration.EP_MP_AP_REWARD;
            TaskType spiritTask = FTBQuestsIntegration.SPIRIT_TASK;
            RewardType spiritReward = FTBQuestsIntegration.SPIRIT_REWARD;
            TaskType resetCounterTask = FTBQuestsIntegration.RESET_COUNTER_TASK;
            RewardType resetCounterReward = FTBQuestsIntegration.RESET_COUNTER_REWARD;

            // Reference all task and reward classes
            Class<?> skillTaskClass = SkillTask.class;
            // Class literals load the task and reward classes but don't run their static
            // initializers.
            Class<?> raceTaskClass = RaceTask.class;
            Class<?> epMpApTaskClass = EPMPAPTask.class;
            Class<?> spiritTaskClass = SpiritTask.class;
            Class<?> resetCounterTaskClass = ResetCounterTask.class;
            Class<?> skillRewardClass = SkillReward.class;
            Class<?> raceRewardClass = RaceReward.class;
            Class<?> epMpApRewardClass = EPMPAPReward.class;
            Class<?> spiritRewardClass = SpiritReward.class;
            Class<?> resetCounterRewardClass = ResetCounterReward.class;

            // Try to create instances of the skill and race types
            try {
                // The quest gets a null argument and is used only as the owner for the trial
                // creations, whose results are discarded.
                Quest tempQuest = new Quest(null);
                // A null type skips its trial creation. Any exception from a provider is swallowed
                // by the inner catch.
                if (skillTask != null) {
                    skillTask.provider.create(tempQuest);
                }
                if (raceTask != null) {
                    raceTask.provider.create(tempQuest);
                }
                if (skillReward != null) {
                    skillReward.provider.create(tempQuest);
                }
                if (raceReward != null) {
                    raceReward.provider.create(tempQuest);
                }
            } catch (Exception e) {
                // Ignore errors - just checking registration
            }
            
            // Only the skill task and reward are checked. For a present task and a null reward,
            // the warning shows "Task: true, Reward: false".
            if (skillTask == null || skillReward == null) {
                TensuraJS.LOGGER.warn("QuestFileTypeRegistrationMixin: Types not registered! Task: {}, Reward: {}", 
                    skillTask != null, skillReward != null);
            } else {
                // The debug line reports how many task and reward types are registered in total.
                TensuraJS.LOGGER.debug("QuestFileTypeRegistrationMixin: Types verified registered. Total task types: {}, reward types: {}", 
                    TaskTypes.TYPES.size(), RewardTypes.TYPES.size());
            }
        } catch (Exception e) {
            // The exception is passed as the last argument, so the logger records its stack trace
            // along with the message.
            TensuraJS.LOGGER.error("QuestFileTypeRegistrationMixin: Error ensuring types are registered: {}", e.getMessage(), e);
        }
    }
}
