/*
 * Rewrites the first item-properties call in the reset scroll constructor that takes an int, so
 * every reset type built through it gets the same stack limit.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.item.custom.ResetScrollItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(value = ResetScrollItem.class, remap = false)
public class ResetScrollItemStackSizeMixin {
    /**
     * Increases the max stack size of reset scrolls to 16
     */
    @ModifyArg(method = "<init>(Lcom/github/manasmods/tensura/item/custom/ResetScrollItem$ResetType;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/Item$Properties;m_41487_(I)Lnet/minecraft/world/item/Item$Properties;", ordinal = 0), index = 0, remap = false)
    private static int increaseStackSize(int originalStackSize) {
        // The incoming value is discarded, not scaled or capped.
        return 16;
    }
}
