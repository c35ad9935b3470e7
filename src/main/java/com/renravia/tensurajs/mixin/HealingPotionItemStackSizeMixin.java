/*
 * Replaces the argument of the first m_41487_ call on Item$Properties inside HealingPotionItem's
 * (int, float, float, float) constructor with 16.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.item.food.HealingPotionItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = HealingPotionItem.class, remap = false)
public class HealingPotionItemStackSizeMixin {
    
    @ModifyArg(method = "<init>(IFFF)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/Item$Properties;m_41487_(I)Lnet/minecraft/world/item/Item$Properties;", ordinal=0),
               index = 0, remap = false)
    private static int increaseStackSize(int stackSize) {
        // The incoming value is ignored, so every instance built through that constructor gets 16
        // there.
        return 16;
    }
}
