/*
 * Hides a quest button by overriding QuestButton.shouldDraw at its return. The override applies
 * when IncompatibleQuestHandler.shouldHideQuest reports true for the button's quest and the team
 * data in questScreen.file.self.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbquests.IncompatibleQuestHandler;

import dev.ftb.mods.ftbquests.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to hide dependency lines between quests that are incompatible with each other.
 */
@Mixin(QuestButton.class)
public class QuestButtonDependencyLineHidingMixin {

    @Shadow(remap = false)
    public Quest quest;

    @Shadow(remap = false)
    public QuestScreen questScreen;

    @Inject(method = "shouldDraw", at = @At("RETURN"), cancellable = true, remap = false)
    private void hideIfIncompatible(CallbackInfoReturnable<Boolean> cir) {
        // A false result is left alone, so this hook can hide a button but can never make one
        // visible.
        if (!cir.getReturnValue()) {
            return;
        }
        
        // Any exception here leaves the original true result, so the button still draws.
        try {
            if (questScreen != null && questScreen.file != null) {
                // Get the client's team data
                var teamData = questScreen.file.self;
                
                // A null team data skips the check and keeps the button visible.
                if (teamData != null && IncompatibleQuestHandler.shouldHideQuest(quest, teamData)) {
                    cir.setReturnValue(false);
                }
            }
        } catch (Exception e) {
            // Quest data might not be ready yet, don't hide
        }
    }
}
