package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;
import com.renravia.tensurajs.ftbquests.task.EPMPAPTask;
import com.renravia.tensurajs.ftbquests.task.RaceTask;
import com.renravia.tensurajs.ftbquests.task.ResetCounterTask;
import com.renravia.tensurajs.ftbquests.task.SkillTask;
import com.renravia.tensurajs.ftbquests.task.SpiritTask;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestFile;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;

/**
 * Mixin to ensure task types are registered before QuestFile tries to look them up.
 */
@Mixin(QuestFile.class)
public class TaskTypeLookupMixin {
    
    /**
     * Redirect the task type lookup in readNetDataFull to ensure it's registered.
     */
    @Redirect(
        method = "readNetDataFull(Lnet/minecraft/network/FriendlyByteBuf;)V",
        at = @At(
            value = "INVOKE",
            target = "Ljava/util/Map;get(Ljava/lang/Object;)Ljava/lang/Object;",
            remap = false
        ),
        slice = @Slice(
            from = @At(value = "INVOKE", target = "Lnet/minecraft/network/FriendlyByteBuf;m_130242_()I", remap = false, ordinal = 0),
            to = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/ints/Int2ObjectOpenHashMap;put(ILjava/lang/Object;)Ljava/lang/Object;", remap = false, ordinal = 0)
        ),
        remap = false
    )
    private Object ensureTaskTypeRegistered(Map<?, ?> map, Object typeId) {
        // Only handle TaskTypes.TYPES
        if (map != TaskTypes.TYPES || !(typeId instanceof ResourceLocation)) {
            // Lookups on any other map, or with a non-ResourceLocation key, pass straight through.
            // The slice limits this redirect to Map.get calls between the first m_130242_ call and
            // the first Int2ObjectOpenHashMap.put in readNetDataFull.
            return map.get(typeId);
        }
        
        ResourceLocation id = (ResourceLocation) typeId;
        
        // Only handle ftbquests ids whose path starts with tensurajs_
        if (!id.m_135827_().equals("ftbquests") || !id.m_135815_().startsWith("tensurajs_")) {
            // For example, ftbquests:tensurajs_x qualifies, while tensurajs:x and ftbquests:x do
            // not.
            return map.get(typeId);
        }
        
        // Try to get the type
        Object taskType = map.get(typeId);
        
        // If not found, attempt emergency registration.
        if (taskType == null) {
            // Registration is attempted only when the first lookup misses, so an already
            // registered type costs a single map read.
            TensuraJS.LOGGER.warn("TaskTypeLookupMixin: Task type {} not found! Attempting emergency registration...", id);
            
            try {
                // Ensure our task types are registered via the early registration system
                FTBQuestsIntegration.registerTypesEarly();
                
                // Reference the task classes so they are loaded
                Class<?> skillTaskClass = SkillTask.class;
                Class<?> raceTaskClass = RaceTask.class;
                Class<?> epmpapTaskClass = EPMPAPTask.class;
                Class<?> spiritTaskClass = SpiritTask.class;
                Class<?> resetCounterTaskClass = ResetCounterTask.class;
                
                // Also try to access the task types to trigger their initialization
                try {
                    // Create a dummy quest to trigger task type access
                    Quest dummyQuest = new Quest(null);
                    if (FTBQuestsIntegration.SKILL_TASK != null) {
                        FTBQuestsIntegration.SKILL_TASK.provider.create(dummyQuest);
                    }
                    if (FTBQuestsIntegration.RACE_TASK != null) {
                        FTBQuestsIntegration.RACE_TASK.provider.create(dummyQuest);
                    }
                } catch (Exception e) {
                    // Ignore - this is just to trigger initialization
                }
                
                // Try to get it again
                taskType = map.get(typeId);
                
                // If the second lookup still misses, null goes back to readNetDataFull after the
                // present keys are logged.
                if (taskType == null) {
                    TensuraJS.LOGGER.error("TaskTypeLookupMixin: Failed to register task type {} even after emergency registration. " +
                        "Map size: {}, Available types: {}", 
                        id, map.size(), TaskTypes.TYPES.keySet());
                } else {
                    TensuraJS.LOGGER.info("TaskTypeLookupMixin: Successfully registered task type {} after emergency registration", id);
                }
            } catch (Exception e) {
                // Exceptions during registration are logged rather than thrown out of
                // readNetDataFull; the method then returns null.
                TensuraJS.LOGGER.error("TaskTypeLookupMixin: Error during emergency registration of task type {}: {}", id, e.getMessage(), e);
            }
        }
        
        // Null when the type is still unregistered.
        return taskType;
    }
}
