package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.capability.skill.EntitySkillCapabilityStorage;

import java.util.HashMap;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Replaces getSkill with a null-safe lookup.
 * <p>
 * The instance stored under the skill's registry name is only returned if its
 * skill equals the requested one; otherwise an empty Optional is returned.
 */
@Mixin(value = EntitySkillCapabilityStorage.class, remap = false)
public abstract class EntitySkillCapabilityStorageMixin {
    @Shadow(remap = false) @Final private HashMap<ResourceLocation, ManasSkillInstance> skillInstances;

    /**
     * Safe wrapper for getSkill that returns empty Optional instead of crashing
     * when there's a mismatch between skill key and registry name
     *
     * @reason Prevent NullPointerException in skill sync
     */
    @Overwrite(remap = false)
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        // A null skill or null registry name gives empty instead of a map lookup with a null key.
        if (skill == null) {
            return Optional.empty();
        }
        
        ResourceLocation registryName = skill.getRegistryName();
        if (registryName == null) {
            return Optional.empty();
        }
        
        // Verify the skill instance is for the exact skill we're looking for
        ManasSkillInstance instance = this.skillInstances.get(registryName);
        // The map is keyed by registry name, but the stored instance is returned only when its own
        // skill equals the requested one. A mismatched or skill-less instance gives empty, as if
        // the skill were not learned.
        if (instance != null) {
            ManasSkill instanceSkill = instance.getSkill();
            if (instanceSkill != null && instanceSkill.equals(skill)) {
                return Optional.of(instance);
            }
        }
        
        return Optional.empty();
    }
}
