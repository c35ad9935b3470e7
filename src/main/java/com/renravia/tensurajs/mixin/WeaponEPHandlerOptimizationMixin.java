package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.api.magicule.MagiculeAPI;
import com.github.manasmods.tensura.event.EnergyRegenerateTickEvent;
import com.github.manasmods.tensura.handler.WeaponEPHandler;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to optimize WeaponEPHandler by caching magicule lookups.
 * Every MagiculeAPI.getMagicule call inside onGearRegenerateEP is redirected
 * to a cache that holds the value for the duration of one method execution.
 * 
 * Uses a ThreadLocal ConcurrentHashMap for thread-safe per-method caching.
 */
@Mixin(value = WeaponEPHandler.class, remap = false)
public class WeaponEPHandlerOptimizationMixin {

    // Per-thread cache that's cleared at the start and end of each method invocation
    private static final ThreadLocal<ConcurrentHashMap<LivingEntity, Double>> perMethodCache = 
        ThreadLocal.withInitial(ConcurrentHashMap::new);
    
    // Clear cache at the start of onGearRegenerateEP
    @Inject(method = "onGearRegenerateEP", at = @At("HEAD"), remap = false)
    private static void clearCacheAtStart(EnergyRegenerateTickEvent event, CallbackInfo ci) {
        // Clearing at HEAD as well as at RETURN covers an earlier call that ended by throwing. A
        // RETURN injection does not run on an exception path, so stale values would otherwise
        // carry into this call.
        perMethodCache.get().clear();
    }
    
    // Redirect all getMagicule calls to use our cache
    @Redirect(
        method = "onGearRegenerateEP",
        at = @At(
            value = "INVOKE",
            target = "Lcom/github/manasmods/tensura/api/magicule/MagiculeAPI;getMagicule(Lnet/minecraft/world/entity/LivingEntity;)D",
            remap = false
        ),
        remap = false
    )
    private static double getCachedMagicule(LivingEntity entity) {
        // Within one invocation, a repeated entity gets the value from its first lookup, even if
        // its magicule changes in between.
        ConcurrentHashMap<LivingEntity, Double> cache = perMethodCache.get();
        Double cached = cache.get(entity);
        if (cached != null) {
            return cached;
        }
        // Only a miss reaches the real API. The result is stored so later calls with the same
        // entity skip it.
        double value = MagiculeAPI.getMagicule(entity);
        cache.put(entity, value);
        return value;
    }
    
    // Clear cache at end so entities aren't kept alive by the cache
    @Inject(method = "onGearRegenerateEP", at = @At("RETURN"), remap = false)
    private static void clearCacheAtEnd(EnergyRegenerateTickEvent event, CallbackInfo ci) {
        perMethodCache.get().clear();
    }
}
