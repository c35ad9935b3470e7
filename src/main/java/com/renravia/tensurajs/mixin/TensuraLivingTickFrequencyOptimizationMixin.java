/*
 * Targets Tensura's OnTickHandler with no members, so applying it changes nothing.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.handler.OnTickHandler;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = OnTickHandler.class, remap = false)
public class TensuraLivingTickFrequencyOptimizationMixin {
}
