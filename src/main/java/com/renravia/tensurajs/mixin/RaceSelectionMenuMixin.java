/*
 * Trims the skill lists that RaceSelectionMenu returns for the first and the second reincarnation,
 * dropping unique skills whose owner count has reached their cap. It only acts when
 * TrulyUniqueSystem reports itself active for the level; otherwise both lists pass through as
 * returned.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.github.manasmods.tensura.menu.RaceSelectionMenu;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import obf.TrulyUniqueSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RaceSelectionMenu.class)
public class RaceSelectionMenuMixin {

    @Inject(
        method = "getReincarnationSkills",
        at = @At("RETURN"),
        remap = false,
        cancellable = true
    )
    private static void filterCappedSkills(ServerLevel level, boolean includeUniques, Player player, CallbackInfoReturnable<List<ManasSkill>> cir) {
        // Runs at RETURN, so this is the list the original method built; it is replaced with a
        // filtered copy rather than edited.
        List<ManasSkill> skills = cir.getReturnValue();

        if (!TrulyUniqueSystem.isSystemActive(level)) {
            return;
        }

        TrulyUniqueSystem capManager = TrulyUniqueSystem.get(level);
        
        // Filter out capped unique skills
        List<ManasSkill> filtered = skills.stream()
            .filter(skill -> {
                // Anything that is not a Skill, not of UNIQUE type or without a registry name is
                // kept, so the cap touches only named unique skills.
                if (!(skill instanceof Skill)) return true;
                Skill s = (Skill) skill;
                
                // Only check UNIQUE skills
                if (s.getType() != Skill.SkillType.UNIQUE) return true;
                
                ResourceLocation skillId = skill.getRegistryName();
                if (skillId == null) return true;
                
                // A skill stays only while its owner count is below its cap: with a cap of 1, a
                // skill with no owners is offered and one with a single owner is removed.
                int cap = TrulyUniqueSystem.getSkillCap(skillId);
                int current = capManager.getOwnerCount(skillId);
                
                // Keep if under cap
                return current < cap;
            })
            .collect(Collectors.toList());
        
        cir.setReturnValue(filtered);
    }

    @Inject(
        method = "getSecondReincarnationSkills",
        at = @At("RETURN"),
        remap = false,
        cancellable = true
    )
    private static void filterCappedSecondSkills(ServerLevel level, boolean isHybrid, CallbackInfoReturnable<List<ManasSkill>> cir) {
        // Same filter as in filterCappedSkills; the two copies must change together to keep both
        // reincarnation menus consistent.
        List<ManasSkill> skills = cir.getReturnValue();

        if (!TrulyUniqueSystem.isSystemActive(level)) {
            return;
        }

        TrulyUniqueSystem capManager = TrulyUniqueSystem.get(level);
        
        // Filter out capped unique skills
        List<ManasSkill> filtered = skills.stream()
            .filter(skill -> {
                if (!(skill instanceof Skill)) return true;
                Skill s = (Skill) skill;
                
                // Only check UNIQUE skills
                if (s.getType() != Skill.SkillType.UNIQUE) return true;
                
                ResourceLocation skillId = skill.getRegistryName();
                if (skillId == null) return true;
                
                int cap = TrulyUniqueSystem.getSkillCap(skillId);
                int current = capManager.getOwnerCount(skillId);
                
                // Keep if under cap
                return current < cap;
            })
            .collect(Collectors.toList());
        
        // isHybrid plays no part in the filter; the list is filtered the same way either way.
        cir.setReturnValue(filtered);
    }
}
