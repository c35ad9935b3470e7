package com.renravia.tensurajs.mixin;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * CustomNPCs Wand Lag Fix
 * 
 * While a server player holds the CustomNPCs wand, the player's tick is
 * throttled so that it only runs once per wand throttle interval.
 */
@Mixin(Player.class)
public class CustomNPCsLagFixMixin {
    
    // Cache to track when each player last triggered visibility updates
    private static final Map<ServerPlayer, Long> lastVisibilityUpdate = Collections.synchronizedMap(new WeakHashMap<>());
    
    // Minimum interval between visibility updates for same player (in milliseconds)
    private static final long VISIBILITY_THROTTLE_INTERVAL = 2000; // 2 seconds
    
    // Additional throttling for wand users specifically
    private static final long WAND_VISIBILITY_THROTTLE_INTERVAL = 5000; // 5 seconds for wand users
    
    /**
     * Cancelling at HEAD skips the whole player tick, not only visibility work, so a throttled
     * wand holder does not tick at all between allowed ticks.
     */
    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    public void onPlayerTick(CallbackInfo ci) {
        Player self = (Player)(Object)this;
        
        // Only apply to ServerPlayers
        if (!(self instanceof ServerPlayer)) {
            return;
        }
        
        ServerPlayer serverPlayer = (ServerPlayer) self;
        
        // Check if player is holding a CustomNPCs wand
        // Using reflection to avoid compile-time dependency on CustomNPCs
        boolean hasWand = false;
        // Runs on each tick of each server player. If CustomNPCs is absent the lookup throws, and
        // the tick runs normally.
        try {
            Class<?> customItemsClass = Class.forName("noppes.npcs.CustomItems");
            Object wand = customItemsClass.getField("wand").get(null);
            
            // Check if player is holding the wand
            if (self.m_21205_().m_41720_() == wand) {
                hasWand = true;
            }
        } catch (Exception e) {
            // CustomNPCs not present or reflection failed, skip optimization
            return;
        }
        
        if (hasWand) {
            // Wall-clock time, not game ticks. The first wand tick always runs because no
            // timestamp exists yet. After that, with 5000 ms, a tick at 0 ms blocks every tick
            // until 5000 ms.
            long currentTime = System.currentTimeMillis();
            Long lastUpdate = lastVisibilityUpdate.get(serverPlayer);
            
            // Apply additional throttling for wand users
            if (lastUpdate != null && (currentTime - lastUpdate) < WAND_VISIBILITY_THROTTLE_INTERVAL) {
                // Cancel the tick
                ci.cancel();
                return;
            }
            
            // Update the timestamp for this player
            lastVisibilityUpdate.put(serverPlayer, currentTime);
        }
    }
}
