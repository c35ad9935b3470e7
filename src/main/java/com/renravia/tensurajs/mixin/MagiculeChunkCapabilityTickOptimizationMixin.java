package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.capability.magicule.MagiculeChunkCapabilityImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MagiculeChunkCapability tick 성능 최적화
 * - 불필요한 틱 즉시 스킵
 * - dirty flag 체크 최적화
 */
@Mixin(value = MagiculeChunkCapabilityImpl.class, remap = false)
public class MagiculeChunkCapabilityTickOptimizationMixin {
    
    @Shadow(remap = false)
    private double magiculePercentage;
    
    @Shadow(remap = false)
    private boolean dirty;
    
    /**
     * Both conditions are needed: the percentage is within 0.001 of 1.0 (0.9995 counts, 0.998 does
     * not) and dirty is false. Even then, only instances with an even identity hash are cancelled,
     * so the other half still tick every time.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, remap = false)
    private void optimizeTick(CallbackInfo ci) {
        // 이미 충전이 완료되고 변화가 없으면 tick 스킵
        if (Math.abs(magiculePercentage - 1.0) < 0.001 && !dirty) {
            // identity hash 기준으로 절반의 인스턴스만 tick 스킵
            if ((System.identityHashCode(this) & 0x1) == 0) {
                ci.cancel();
            }
        }
    }
}
