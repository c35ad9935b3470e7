package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.api.magicule.MagiculeAPI;
import com.github.manasmods.tensura.handler.OnTickHandler;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * OnTickHandler 성능 최적화
 * - 중복 MagiculeAPI.getMagicule() 호출 최적화
 * - energyRegen 메서드 내 중복 호출을 1번으로 줄임
 */
@Mixin(value = OnTickHandler.class, remap = false)
public class OnTickHandlerOptimizationMixin {
    
    // ThreadLocal 캐시 - 한 번의 energyRegen 호출 내에서만 유효
    private static final ThreadLocal<ConcurrentHashMap<LivingEntity, Double>> perMethodCache = 
        ThreadLocal.withInitial(ConcurrentHashMap::new);
    
    /**
     * With require = 0, a missing call site only skips this redirect, and energyRegen keeps
     * calling MagiculeAPI directly.
     */
    @Redirect(method = "energyRegen", remap = false,
              at = @At(value = "INVOKE", 
                      target = "Lcom/github/manasmods/tensura/api/magicule/MagiculeAPI;getMagicule(Lnet/minecraft/world/entity/LivingEntity;)D", remap = false),
              require = 0)  // require = 0으로 설정하여 실패해도 계속 진행
    private static double getCachedMagiculeInEnergyRegen(LivingEntity entity) {
        // Each thread has its own map, so calls on different threads never share values.
        ConcurrentHashMap<LivingEntity, Double> cache = perMethodCache.get();
        
        // energyRegen 메서드 내에서만 유효한 캐시
        // 같은 메서드 호출 중에는 중복 호출을 피함
        Double cached = cache.get(entity);
        // Within one energyRegen run, repeated reads for the same entity return the first value,
        // even if the magicule changes mid-method.
        if (cached != null) {
            return cached;
        }
        
        double magicule = MagiculeAPI.getMagicule(entity);
        cache.put(entity, magicule);
        return magicule;
    }
    
    /**
     * The map is cleared at HEAD as well as RETURN. A run that ends by throwing skips the RETURN
     * hook, and its leftovers must not reach the next run.
     */
    @Inject(method = "energyRegen", at = @At("HEAD"), remap = false)
    private static void clearCacheAtStart(LivingEntity entity, CallbackInfo ci) {
        perMethodCache.get().clear();
    }
    
    @Inject(method = "energyRegen", at = @At("RETURN"), remap = false)
    private static void clearCacheAtEnd(LivingEntity entity, CallbackInfo ci) {
        perMethodCache.get().clear();
    }
}
