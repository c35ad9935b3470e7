/*
 * Logs a warning whenever FriendlyByteBuf's readInt or readVarInt returns a value outside 0 to
 * 1,000,000. The value read is returned unchanged either way.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;

import net.minecraft.network.FriendlyByteBuf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FriendlyByteBuf.class)
public class FriendlyByteBufSafetyMixin {
    
    /**
     * Runs at RETURN, so it inspects the result after the read has already consumed its bytes.
     */
    @Inject(method = "readInt", at = @At("RETURN"), remap = false)
    private void verifyReadInt(CallbackInfoReturnable<Integer> cir) {
        int value = cir.getReturnValue();
        // The bounds are inclusive: 1,000,000 passes silently, while 1,000,001 or -1 is logged.
        if (value < 0 || value > 1_000_000) {
            TensuraJS.LOGGER.warn("🧮 BUFFER VALIDATION: Suspicious integer read: {}", value);
        }
    }
    
    @Inject(method = "readVarInt", at = @At("RETURN"), remap = false)
    private void verifyReadVarInt(CallbackInfoReturnable<Integer> cir) {
        int value = cir.getReturnValue();
        if (value < 0 || value > 1_000_000) {
            TensuraJS.LOGGER.warn("🧮 BUFFER VALIDATION: Suspicious varint read: {}", value);
        }
    }
}
