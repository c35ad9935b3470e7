package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.handler.WeaponEPHandler;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.ep.EPGainEventJS;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import obf.EntityWrapper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Mixin to modify WeaponEPHandler to apply +2% EP gain per prestige level
 * when a player kills an entity.
 * Hooks into the onEntityKill method and modifies the EP gain amount.
 * 
 * Uses ThreadLocal to capture the killer entity for use in the modified EP amount.
 */
@Mixin(value = WeaponEPHandler.class, remap = false)
public class WeaponEPHandlerPrestigeMixin {

    // Thread-local to capture the killer entity
    private static final ThreadLocal<LivingEntity> currentKiller = new ThreadLocal<>();
    private static final ThreadLocal<LivingEntity> currentVictim = new ThreadLocal<>();
    
    /**
     * Capture the killer entity before entityGetEP is called.
     */
    @Inject(
        method = "onEntityKill",
        at = @At(
            value = "INVOKE",
            target = "Lcom/github/manasmods/tensura/handler/WeaponEPHandler;entityGetEP(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;D)V",
            remap = false
        ),
        locals = LocalCapture.CAPTURE_FAILHARD,
        remap = false
    )
    private static void captureKiller(LivingDeathEvent event, CallbackInfo ci, 
                                      LivingEntity victim, Entity source, LivingEntity killer, double amount) {
        // CAPTURE_FAILHARD requires these parameters to match the locals of onEntityKill at this
        // call exactly. Any mismatch makes the mixin fail to apply instead of being skipped.
        // modifyEPGainForPrestige reads the stored killer and victim.
        currentKiller.set(killer);
        currentVictim.set(victim);
    }
    
    /**
     * Modify the EP amount argument (index 2, the double) before it's passed to entityGetEP. The
     * gain is then posted to scripts, and the killer gets the amount they leave on it.
     */
    @ModifyArg(
        method = "onEntityKill",
        at = @At(
            value = "INVOKE",
            target = "Lcom/github/manasmods/tensura/handler/WeaponEPHandler;entityGetEP(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LivingEntity;D)V",
            remap = false
        ),
        index = 2,
        remap = false
    )
    private static double modifyEPGainForPrestige(double amount) {
        // Null when no killer was captured for this call, which leaves the amount unchanged.
        LivingEntity killer = currentKiller.get();
        
        // Only boost EP gain for player killers
        if (killer != null && killer instanceof Player player) {
            // Example: prestige 5 gives a factor of 1.10, so 100 EP becomes 110. Prestige 0 leaves
            // the amount as is.
            int prestige = TensuraPlayerBinding.getPrestige(player);
            // Apply +2% per prestige level
            amount = amount * (1.0 + (prestige * 0.02));
        }
        
        if (killer != null) {
            EPGainEventJS gain = new EPGainEventJS(new EntityWrapper(killer), new EntityWrapper(currentVictim.get()), amount);
            TensuraJSEvents.EP_GAIN.post(gain);
            return gain.getGainAmount();
        }
        return amount;
    }
    
    /**
     * Clean up ThreadLocal after event handling completes.
     */
    @Inject(
        method = "onEntityKill",
        at = @At("RETURN"),
        remap = false
    )
    private static void clearKiller(LivingDeathEvent event, CallbackInfo ci) {
        // Removed so the thread holds no reference to the killer or victim after the handler returns.
        currentKiller.remove();
        currentVictim.remove();
    }
}
