package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.accessor.IQuestFileConfigAccessor;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.event.PlayerChangedTeamEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents FTBTeams data merging when players change teams if SPLIT_DATA_BETWEEN_TEAMS is enabled.
 * This ensures that player data stays separate from team data.
 */
@Mixin(ServerQuestFile.class)
public class ServerQuestFilePlayerChangedTeamMixin {
    
    /**
     * Prevent playerChangedTeam from running if SPLIT_DATA_BETWEEN_TEAMS is enabled.
     */
    @Inject(method = "playerChangedTeam", at = @At("HEAD"), cancellable = true, remap = false)
    private void preventDataMerging(PlayerChangedTeamEvent event, CallbackInfo ci) {
        ServerQuestFile self = (ServerQuestFile) (Object) this;
        if (self instanceof IQuestFileConfigAccessor) {
            // With split data on, the whole playerChangedTeam handler is cancelled at its head, so
            // none of its team-change handling runs. Without the accessor or with split off, it
            // runs unchanged.
            boolean split = ((IQuestFileConfigAccessor) self).tensurajs$getSplitDataBetweenTeams();
            if (split) {
                // When data is split between teams, prevent merging behavior
                ci.cancel();
            }
        }
    }
}
