package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.accessor.IQuestFileConfigAccessor;

import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to redirect getData lookups to use player-specific data when
 * SPLIT_DATA_BETWEEN_TEAMS is enabled.
 */
@Mixin(QuestFile.class)
public class ServerQuestFileMixin {
    
    /**
     * Redirect getData(Entity) to return player-specific data instead of team data
     * when SPLIT_DATA_BETWEEN_TEAMS is enabled.
     */
    @Inject(method = "getData(Lnet/minecraft/world/entity/Entity;)Ldev/ftb/mods/ftbquests/quest/TeamData;", 
            at = @At("HEAD"), cancellable = true, remap = false)
    private void getDataForEntity(Entity entity, 
                                   CallbackInfoReturnable<TeamData> cir) {
        // The mixin targets QuestFile, so non-server quest files pass through here too and are
        // left alone.
        QuestFile self = (QuestFile) (Object) this;
        if (!(self instanceof ServerQuestFile)) {
            return; // Only intercept for server-side
        }
        
        // Check if SPLIT_DATA_BETWEEN_TEAMS is enabled
        if (self instanceof IQuestFileConfigAccessor) {
            // Without the accessor, or with split off, nothing is set and the original team lookup
            // runs.
            boolean split = ((IQuestFileConfigAccessor) self).tensurajs$getSplitDataBetweenTeams();
            if (split) {
                // Return player-specific data instead of team data
                TeamData playerData = self.getData(entity.m_20148_());
                // The other getData overload's result is returned as is, even if null, and the
                // original Entity lookup is skipped.
                cir.setReturnValue(playerData);
                return;
            }
        }
    }
}
