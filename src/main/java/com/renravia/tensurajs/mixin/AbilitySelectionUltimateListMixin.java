/*
 * Runs after the ability selection screen rebuilds its filtered list and, only for the skill
 * category with the UNIQUE filter, reshapes that list. It adds ULTIMATE skills from the full
 * abilities list, drops everything that is neither UNIQUE nor ULTIMATE, and sorts the result. Both
 * the filter and the sort find a skill's type through tensurajs$resolveSkill.
 */
package com.renravia.tensurajs.mixin;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.client.screen.AbilitySelectionScreen;

import java.util.Comparator;
import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbilitySelectionScreen.class, remap = false)
public abstract class AbilitySelectionUltimateListMixin {
    @Shadow @Final
    protected Skill.SkillType skillFilter;

    @Shadow @Final
    protected AbilityCategoriesScreen.AbilityType abilityType;

    @Shadow
    protected List<ManasSkillInstance> abilities;

    @Shadow
    protected List<ManasSkillInstance> filtered;

    @Inject(method = "updateFilteredAbilities", at = @At("TAIL"))
    private void tensurajs$includeUltimateInUniqueAndSortBottom(CallbackInfo ci) {
        // Any other category or filter keeps the list the screen built.
        if (this.abilityType != AbilityCategoriesScreen.AbilityType.SKILL) return;
        if (this.skillFilter != Skill.SkillType.UNIQUE) return;

        for (ManasSkillInstance instance : this.abilities) {
            Skill skill = tensurajs$resolveSkill(instance);
            if (skill == null) continue;
            // The contains check keeps an ultimate that is already in the filtered list from
            // appearing twice.
            if (skill.getType() == Skill.SkillType.ULTIMATE && !this.filtered.contains(instance)) {
                this.filtered.add(instance);
            }
        }

        // In UNIQUE tab, display only UNIQUE + ULTIMATE skills.
        this.filtered.removeIf(instance -> {
            Skill skill = tensurajs$resolveSkill(instance);
            // Instances whose skill cannot be resolved to a Skill are removed as well.
            if (skill == null) return true;
            Skill.SkillType type = skill.getType();
            return type != Skill.SkillType.UNIQUE && type != Skill.SkillType.ULTIMATE;
        });

        // Ultimate skills go to the end; each group is sorted by display name.
        this.filtered.sort(Comparator
                .comparingInt((ManasSkillInstance instance) -> tensurajs$isUltimate(instance) ? 1 : 0)
                .thenComparing(instance -> instance.getDisplayName().getString(), String.CASE_INSENSITIVE_ORDER));
    }

    /**
     * Sort-key helper; it returns false for an unresolvable skill instead of throwing.
     */
    @Unique
    private static boolean tensurajs$isUltimate(ManasSkillInstance instance) {
        Skill skill = tensurajs$resolveSkill(instance);
        return skill != null && skill.getType() == Skill.SkillType.ULTIMATE;
    }

    @Unique
    private static Skill tensurajs$resolveSkill(ManasSkillInstance instance) {
        if (instance.getSkill() instanceof Skill skill) return skill;
        if (instance.getSkillId() != null && SkillAPI.getSkillRegistry().get(instance.getSkillId()) instanceof Skill skill) return skill;
        return null;
    }
}
