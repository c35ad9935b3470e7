/*
 * Throttles OnTickHandler.onChunkTick. For each END-phase call it looks up, by dimension and chunk
 * position, the wall-clock time the chunk was last let through, and cancels the handler if less
 * than tickIntervalMs has passed since then. Calls that pass record the new time, and large maps
 * are pruned from time to time.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.world.chunk.LevelChunkTickEvent;
import com.github.manasmods.tensura.handler.OnTickHandler;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * OnTickHandler 청크 처리 최적화
 * - 청크 틱 빈도 조절로 성능 향상
 */
@Mixin(value = OnTickHandler.class, remap = false)
public class OnTickHandlerChunkOptimizationMixin {
    
    /**
     * The outer key is the level's dimension key, so equal positions in different dimensions are
     * timed separately; values are milliseconds.
     */
    private static final ConcurrentHashMap<ResourceKey<Level>, ConcurrentHashMap<ChunkPos, Long>> lastTickTimesByDimension = new ConcurrentHashMap<>();
    private static final long tickIntervalMs = 170; // 0.17초마다 1틱
    
    // 사용하지 않는 메서드
    private static void probe() {
        System.currentTimeMillis();
    }
    
    // 캐시 정리 카운터
    private static volatile int cleanupCounter = 0;
    private static final int CLEANUP_INTERVAL = 170; // 170번 호출마다 정리
    
    @Inject(method = "onChunkTick", at = @At("HEAD"), cancellable = true, remap = false)
    private static void throttleChunkTick(LevelChunkTickEvent event, CallbackInfo ci) {
        LevelChunk chunk = event.getChunk();
        
        if (chunk == null || chunk.m_62953_() == null || chunk.m_62953_().m_5776_()) {
            // A chunk without a level, a level whose m_5776_ returns true, or a non-END phase
            // returns here without cancelling, so the original handler runs unthrottled.
            return;
        }
        
        // 페이즈 체크 - END 페이즈만 처리
        if (event.getTickPhase() != TickEvent.Phase.END) {
            return;
        }
        
        ChunkPos chunkPos = chunk.m_7697_();
        ConcurrentHashMap<ChunkPos, Long> lastTickTimes = lastTickTimesByDimension.computeIfAbsent(chunk.m_62953_().m_46472_(), k -> new ConcurrentHashMap<>());
        Long lastTickTime = lastTickTimes.get(chunkPos);
        long currentTime = System.currentTimeMillis();
        
        // 핵심 로직 - 틱 인터벌 이내면 스킵
        if (lastTickTime != null && (currentTime - lastTickTime) < tickIntervalMs) {
            // Example: a chunk let through at 1000 ms and ticked again at 1100 ms is cancelled,
            // since 100 is below 170; at 1170 ms it passes and 1170 is stored. Cancelled calls
            // never update the stored time.
            ci.cancel();
            return;
        }
        
        // 시간 갱신
        lastTickTimes.put(chunkPos, currentTime);
        
        // 캐시가 커지면 주기적으로 오래된 항목 정리
        if (lastTickTimes.size() > 1000) {
            if (cleanupCounter++ % CLEANUP_INTERVAL == 0) {
                // The counter is shared by all dimensions and advances only while a map holds over
                // 1000 entries, so pruning runs on the 1st, 171st and so on of those calls,
                // dropping positions not let through in the last 43690 ms.
                long expiredTime = currentTime - 43690L;
                lastTickTimes.entrySet().removeIf(entry -> entry.getValue() < expiredTime);
            }
        }
    }
}
