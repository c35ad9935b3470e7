package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.api.magicule.MagiculeAPI;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;

import obf.CachedMagicule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Optimize MagiculeAPI - Cache magicule lookups per entity
 * for a limited time
 */
@Mixin(value = MagiculeAPI.class, remap = false)
public class MagiculeAPIOptimizationMixin {

    // Per-entity cache with timestamp
    private static final ConcurrentHashMap<LivingEntity, CachedMagicule> entityMagiculeCache =
        new ConcurrentHashMap<>();

    private static final long CACHE_TTL_TICKS = 20; // 1 second

    // Wall-clock time in 50 ms ticks; serves as the cache clock
    private static long globalTickCounter = 0;

    /**
     * Inject at the start of getMagicule to check cache first
     */
    @Inject(
        method = "getMagicule(Lnet/minecraft/world/entity/LivingEntity;)D",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private static void getCachedMagiculeForEntity(LivingEntity entity, CallbackInfoReturnable<Double> cir) {
        if (entity == null) {
            return; // Let original handle null
        }

        // The clock follows elapsed time at one tick per 50 ms, independent of how often lookups happen.
        globalTickCounter = System.currentTimeMillis() / 50;

        // Check cache first
        CachedMagicule cached = entityMagiculeCache.get(entity);
        if (cached != null && !cached.isExpired(globalTickCounter)) {
            // Setting a return value cancels the method, so the RETURN hook does not run on a hit
            // and the entry keeps its original timestamp.
            cir.setReturnValue(cached.value);
            return;
        }
    }

    /**
     * Inject at the return of getMagicule to cache the result
     */
    @Inject(
        method = "getMagicule(Lnet/minecraft/world/entity/LivingEntity;)D",
        at = @At("RETURN"),
        remap = false
    )
    private static void cacheMagiculeResult(LivingEntity entity, CallbackInfoReturnable<Double> cir) {
        if (entity == null) {
            return;
        }

        // getReturnValueD reads the primitive double without boxing.
        double result = cir.getReturnValueD();
        // Entries are keyed by the entity instance and stay until a sweep finds them expired.
        entityMagiculeCache.put(entity, new CachedMagicule(result, globalTickCounter));

        // Cleanup expired entries every 200 ticks
        if (globalTickCounter % 200 == 0) {
            entityMagiculeCache.entrySet().removeIf(entry -> {
                CachedMagicule cm = entry.getValue();
                return cm == null || cm.isExpired(globalTickCounter);
            });
        }
    }
}
