package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.capability.magicule.MagiculeChunkCapability;
import com.github.manasmods.tensura.capability.magicule.MagiculeChunkCapabilityImpl;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * MagiculeChunkCapabilityImpl 성능 최적화
 * - 자주 호출되는 메서드들의 캐싱
 */
@Mixin(value = MagiculeChunkCapabilityImpl.class, remap = false)
public class MagiculeChunkCapabilityOptimizationMixin {
    
    // 간단한 캐시
    private static final ConcurrentHashMap<LevelChunk, MagiculeChunkCapabilityImpl> capabilityCache = new ConcurrentHashMap<>();
    
    /**
     * Runs before the original get. A cache hit sets the return value, so the original body and
     * the RETURN hook below are both skipped for that call.
     */
    @Inject(method = "get", at = @At("HEAD"), cancellable = true, remap = false)
    private static void optimizeGet(LevelChunk levelChunk, CallbackInfoReturnable<MagiculeChunkCapability> cir) {
        // 캐시된 capability가 있으면 반환
        MagiculeChunkCapabilityImpl cached = capabilityCache.get(levelChunk);
        // The cached entry is used only while this very chunk is the one its level has loaded at its
        // position (a reloaded chunk is a new object). Otherwise it is dropped, and get runs normally
        // and caches again.
        if (cached != null) {
            // 청크가 여전히 로드되어 있는지 확인
            if (isChunkLoaded(levelChunk)) {
                cir.setReturnValue(cached);
                return;
            } else {
                // 언로드된 청크는 캐시에서 제거
                capabilityCache.remove(levelChunk);
            }
        }
    }
    
    private static boolean isChunkLoaded(LevelChunk chunk) {
        return chunk.m_62953_() != null
                && chunk.m_62953_().m_7726_().m_7131_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) == chunk;
    }
    
    private static volatile int cleanupCounter = 0;
    private static final int CLEANUP_INTERVAL = 500;
    
    /**
     * This only runs when the HEAD hook did not cancel, so only misses fill the cache.
     */
    @Inject(method = "get", at = @At("RETURN"), remap = false)
    private static void cacheCapability(LevelChunk levelChunk, CallbackInfoReturnable<MagiculeChunkCapability> cir) {
        MagiculeChunkCapability result = cir.getReturnValue();
        // Only the Impl type is stored. Any other result is still returned but never cached.
        if (result instanceof MagiculeChunkCapabilityImpl) {
            capabilityCache.put(levelChunk, (MagiculeChunkCapabilityImpl) result);
        }
        
        // 주기적으로 언로드된 청크 캐시 정리
        if (capabilityCache.size() > 1000) {
            // Sweeps start only past 1000 entries. After that they run when the counter reads 0,
            // 500, 1000 and so on.
            if (cleanupCounter++ % CLEANUP_INTERVAL == 0) { // 500번 호출마다 한 번씩만 정리
            capabilityCache.entrySet().removeIf(entry -> {
                LevelChunk chunk = entry.getKey();
                // An entry whose check throws is removed rather than kept.
                try {
                    return !isChunkLoaded(chunk);
                } catch (Exception e) {
                    // 예외 발생시 제거
                    return true;
                }
            });
            }
        }
    }
}
