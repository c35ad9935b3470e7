package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbquests.IncompatibleQuestHandler;

import dev.ftb.mods.ftbquests.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to hide dependency lines between quests that are incompatible with each other.
 */
@Mixin(QuestButton.class)
public class QuestButtonGetDependenciesMixin {

    @Shadow(remap = false)
    public Quest quest;

    @Shadow(remap = false)
    public QuestScreen questScreen;

    /**
     * Works on the returned collection, dropping buttons whose quest shouldHideQuest reports
     * hidden for the client's team.
     */
    @Inject(method = "getDependencies", at = @At("RETURN"), cancellable = true, remap = false)
    private void filterIncompatibleDependencies(CallbackInfoReturnable<Collection<QuestButton>> cir) {
        Collection<QuestButton> dependencies = cir.getReturnValue();
        // A null collection, screen, file or team data leaves the original result untouched.
        if (dependencies == null || questScreen == null || questScreen.file == null) {
            return;
        }
        
        var teamData = questScreen.file.self;
        if (teamData == null) {
            return;
        }

        // Filter out dependencies that are incompatible with this quest
        List<QuestButton> filtered = dependencies.stream()
                .filter(dep -> {
                    // An exception affects only this dependency, which is kept; the others are
                    // still filtered.
                    try {
                        // Hide dependency if this quest is incompatible with the dependency quest
                        return !IncompatibleQuestHandler.shouldHideQuest(dep.quest, teamData);
                    } catch (Exception e) {
                        // Quest data might not be ready yet, don't hide
                        return true;
                    }
                })
                .collect(Collectors.toList());

        // Only update if we filtered out something
        if (filtered.size() != dependencies.size()) {
            // The new list is returned only when something was removed; otherwise the caller still
            // gets the original collection instance.
            cir.setReturnValue(filtered);
        }
    }
}
