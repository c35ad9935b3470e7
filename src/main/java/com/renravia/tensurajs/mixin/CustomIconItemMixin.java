package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.renravia.tensurajs.ftbquests.client.SkillIconSearchMode;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.item.CustomIconItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to enhance CustomIconItem to support Skill icons
 */
@Mixin(CustomIconItem.class)
public class CustomIconItemMixin {

    /**
     * Intercept getIcon to check for skill icons first
     */
    @Inject(
        method = "getIcon",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void getSkillIcon(ItemStack stack, CallbackInfoReturnable<Icon> cir) {
        // Check if this is a skill icon
        if (SkillIconSearchMode.isSkillIcon(stack)) {
            // A skill-icon stack can still lack an id or name an unregistered skill. Those stacks,
            // and skills without an icon, fall through to the original getIcon.
            ResourceLocation skillId = SkillIconSearchMode.getSkillId(stack);
            
            if (skillId != null) {
                ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
                
                if (skill != null && skill.getSkillIcon() != null) {
                    // Return the skill's icon
                    cir.setReturnValue(Icon.getIcon(skill.getSkillIcon().toString()));
                    // Cancel original method
                    return;
                }
            }
        }
        
        // Not a skill icon, let original method continue
    }
    
    /**
     * Icon for a skill icon stack, else the stack's "Icon" tag, else the unknown pack texture
     */
    @Unique
    public Icon getCustomIcon(ItemStack stack) {
        // Same skill lookup as getSkillIcon. If it yields no icon, the stack's Icon tag is tried
        // next, then the unknown pack texture.
        if (SkillIconSearchMode.isSkillIcon(stack)) {
            ResourceLocation skillId = SkillIconSearchMode.getSkillId(stack);
            
            if (skillId != null) {
                ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillId);
                
                if (skill != null && skill.getSkillIcon() != null) {
                    return Icon.getIcon(skill.getSkillIcon().toString());
                }
            }
        }
        
        // Default behavior
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Icon")) {
            return Icon.getIcon(stack.m_41783_().m_128461_("Icon"));
        }
        
        // Last resort for stacks with neither a usable skill icon nor an Icon tag.
        return Icon.getIcon("minecraft:textures/misc/unknown_pack.png");
    }
}
