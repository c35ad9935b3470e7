package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbquests.task.TensuraCustomTask;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Mixin to replace "custom" task provider with our TensuraCustomTask implementation
 */
@Mixin(TaskType.class)
public class CustomTaskReplacementMixin {
    
    /**
     * Redirects the provider creation in createTask so CUSTOM task types use our TensuraCustomTask.
     */
    @Redirect(
        method = "createTask(Ldev/ftb/mods/ftbquests/quest/Quest;Ljava/lang/String;)Ldev/ftb/mods/ftbquests/quest/task/Task;",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ftb/mods/ftbquests/quest/task/TaskType$Provider;create(Ldev/ftb/mods/ftbquests/quest/Quest;)Ldev/ftb/mods/ftbquests/quest/task/Task;",
            remap = false
        ),
        remap = false
    )
    private static Task replaceCustomTaskProvider(TaskType.Provider provider, Quest quest) {
        // Check if it's the CUSTOM provider
        if (provider == TaskTypes.CUSTOM.provider) {
            // Matched by identity against the CUSTOM provider, so only tasks created through that
            // exact provider become TensuraCustomTask. Every other task type still goes through
            // its own provider. If TaskTypes.CUSTOM's provider object is replaced, this check no
            // longer matches.
            return new TensuraCustomTask(quest);
        }
        
        // For all other types, use the original provider
        return provider.create(quest);
    }
}
