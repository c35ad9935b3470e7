/*
 * Makes learnSkill skip its own syncChanges call while BatchLearning reports batch mode. This lets
 * several skills be learned without a sync after each one.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.capability.skill.EntitySkillCapabilityStorage;

import com.renravia.tensurajs.util.BatchLearning;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = EntitySkillCapabilityStorage.class, remap = false)
public abstract class EntitySkillCapabilityStorageBatchMixin {

    // Skips the per-skill sync in learnSkill while batch learning is active
    @Redirect(
        method = "learnSkill",
        at = @At(
            value = "INVOKE",
            target = "Lcom/github/manasmods/manascore/capability/skill/EntitySkillCapabilityStorage;syncChanges()V",
            remap = false
        ),
        remap = false
    )
    private void skipSyncInBatchMode(EntitySkillCapabilityStorage storage) {
        // Outside batch mode the original sync runs exactly as before. Inside batch mode,
        // learnSkill itself sends nothing.
        if (!BatchLearning.isBatchLearningMode()) {
            storage.syncChanges();
        }
    }
}
