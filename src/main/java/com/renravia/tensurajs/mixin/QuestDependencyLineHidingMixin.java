package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbquests.IncompatibleQuestHandler;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to hide dependency lines between quests that are incompatible with each other.
 */
@Mixin(Quest.class)
public class QuestDependencyLineHidingMixin {

    /**
     * Can only turn hiding on; a true result from the original is kept as is.
     */
    @Inject(method = "getHideDependencyLines", at = @At("RETURN"), cancellable = true, remap = false)
    private void hideDependencyLinesIfIncompatible(CallbackInfoReturnable<Boolean> cir) {
        // The mixin instance is the target Quest at runtime; the double cast gets past the
        // compile-time type.
        Quest quest = (Quest) (Object) this;
        
        // If already set to hide, don't override
        if (cir.getReturnValue()) {
            return;
        }
        
        try {
            // ClientQuestFile is read only on the physical client; on a server the original result
            // stands.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                ClientQuestFile file = ClientQuestFile.INSTANCE;
                if (file != null && file.self != null) {
                    // Check if this quest should hide dependency lines due to incompatibility
                    if (IncompatibleQuestHandler.shouldHideQuest(quest, file.self)) {
                        cir.setReturnValue(true);
                    }
                }
            }
        } catch (Exception e) {
            // Quest data might not be ready yet, don't hide
        }
    }
}
