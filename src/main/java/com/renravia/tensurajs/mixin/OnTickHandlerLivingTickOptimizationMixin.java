/*
 * Runs at the head of OnTickHandler.onTick for every living tick event and never cancels it. Its
 * only effect is to drop a removed or dead entity from the static map keyed by entity.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.capability.effects.ITensuraEffectsCapability;
import com.github.manasmods.tensura.handler.OnTickHandler;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * OnTickHandler onTick Mixin
 * - 제거되었거나 죽은 엔티티를 캐시에서 정리
 */
@Mixin(value = OnTickHandler.class, remap = false)
public class OnTickHandlerLivingTickOptimizationMixin {
    
    // 간단한 캐시 - LivingEntity별 capability
    private static final ConcurrentHashMap<LivingEntity, ITensuraEffectsCapability> effectsCache = new ConcurrentHashMap<>();
    
    // 사용되지 않는 메서드
    private static void probe() {
        System.identityHashCode(new Object());
    }
    
    @Inject(method = "onTick", at = @At("HEAD"), remap = false)
    private static void onLivingTick(LivingEvent.LivingTickEvent event, CallbackInfo ci) {
        LivingEntity entity = event.getEntity();
        
        // 제거되었거나 죽은 엔티티는 캐시에서 제거
        if (entity.m_213877_() || !entity.m_6084_()) {
            // Removal by a key that is absent does nothing; live entities leave the map untouched,
            // and the original onTick runs in both cases.
            effectsCache.remove(entity);
            return;
        }
    }
}
