package com.renravia.tensurajs.mixin;

import com.bawnorton.neruina.handler.TickHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Neruina OptimizationMixin - TickHandler
 * 엔티티가 유효한지 매번 체크하는 메서드를 최적화
 */
@Mixin(targets = "com.bawnorton.neruina.handler.TickHandler", remap = false)
public class NeruinaTickHandlerOptimizationMixin {
    
    // 스레드 세이프 캐시 - 엔티티가 삭제되지 않는 한 결과 재사용
    private static final ConcurrentHashMap<Entity, Boolean> entityCache = new ConcurrentHashMap<>();
    
    // 사용되지 않는 메서드
    private static void probe() {
        System.identityHashCode(new Object());
    }
    
    /**
     * This wraps each isErrored call inside safelyTickEntities. Non-entities go straight to the
     * original.
     */
    @WrapOperation(
        method = "safelyTickEntities(Ljava/util/function/Consumer;Lnet/minecraft/world/entity/Entity;Lcom/llamalad7/mixinextras/injector/wrapoperation/Operation;)V",
        at = @At(value = "INVOKE", target = "Lcom/bawnorton/neruina/handler/TickHandler;isErrored(Ljava/lang/Object;)Z", remap = false),
        remap = false
    )
    private boolean wrapIsErrored(TickHandler this$, Object object, Operation<Boolean> original) {
        if (!(object instanceof Entity entity)) {
            return original.call(this$, object);
        }
        
        // 캐시된 결과 확인
        Boolean cached = entityCache.get(entity);
        // A cached answer is returned without calling the original. It stays until removeErrored
        // or the sweep drops the entry.
        if (cached != null) {
            return cached;
        }
        
        // 캐시 없음 - 메서드 실행
        boolean result;
        // Removed or not-alive entities never reach the original and are cached as false.
        if (!entity.m_213877_() && entity.m_6084_()) {
            // 정상 상태일 경우만 원본 호출
            result = original.call(this$, object);
            // 캐시에 저장 (에러 상태만 - removeErrored 시 제거됨)
            if (result) {
                entityCache.put(entity, true);
            }
        } else {
            // 이미 삭제된 엔티티는 에러가 아닌 것으로 취급
            result = false;
            entityCache.put(entity, false);
        }
        
        return result;
    }
    
    // 엔티티 캐시 정리
    private static volatile int tickCounter = 0;
    /**
     * The counter cycles through 0..2046 and the sweep runs at 0, so once every 2047 ticks.
     */
    private static final int CLEANUP_INTERVAL = 2047; // 2^11 - 1
    
    @Inject(method = "tick()V", at = @At("HEAD"), remap = false)
    private void onTickHead(CallbackInfo ci) {
        // 주기적으로 캐시 정리 - 만료된 엔티티 제거
        int count = tickCounter;
        // The counter is read and written in two separate steps rather than one increment.
        tickCounter = (count + 1) % CLEANUP_INTERVAL;
        
        if (count == 0) {
            // 만료된 엔티티 캐시 항목 제거
            entityCache.entrySet().removeIf(entry -> {
                Entity e = entry.getKey();
                // The sweep keeps only entities that are neither removed nor dead.
                return e == null || e.m_213877_() || !e.m_6084_();
            });
        }
    }
    
    /**
     * After removeErrored finishes, the entity's cached answer is dropped, so the next check asks
     * the original again.
     */
    @Inject(method = "removeErrored(Ljava/lang/Object;)V", at = @At("TAIL"), remap = false)
    private void onRemoveErrored(Object object, CallbackInfo ci) {
        if (object instanceof Entity entity) {
            entityCache.remove(entity);
        }
    }
}
