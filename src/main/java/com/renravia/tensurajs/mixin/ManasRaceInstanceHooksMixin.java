/*
 * Injects at the start of each ManasRaceInstance lifecycle method and fires the matching race_
 * event through TensuraScriptHooks, passing the instance itself and per-call values such as
 * heldTicks in the context. Tick, activate, held and release use the control result, so a script
 * can skip the original method or force the held result; race set and evolution only notify.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.hooks.TensuraScriptHooks;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ManasRaceInstance.class, remap = false)
public class ManasRaceInstanceHooksMixin {
    @Inject(method = "onTick", at = @At("HEAD"), cancellable = true)
    private void tensurajs$raceTick(LivingEntity entity, CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not a subtype of
        // ManasRaceInstance at compile time. A cancel skips the original onTick body for this
        // call.
        TensuraScriptHooks.HookControl control = TensuraScriptHooks.fireRaceControl("race_tick", (ManasRaceInstance) (Object) this, entity, Map.of());
        if (control.cancelled()) ci.cancel();
    }

    @Inject(method = "onActivateAbility", at = @At("HEAD"), cancellable = true)
    private void tensurajs$raceActivate(LivingEntity entity, CallbackInfo ci) {
        TensuraScriptHooks.HookControl control = TensuraScriptHooks.fireRaceControl("race_activate", (ManasRaceInstance) (Object) this, entity, Map.of());
        if (control.cancelled()) ci.cancel();
    }

    @Inject(method = "onHeldAbility", at = @At("HEAD"), cancellable = true)
    private void tensurajs$raceHeld(LivingEntity entity, int heldTicks, CallbackInfoReturnable<Boolean> cir) {
        TensuraScriptHooks.HookControl control = TensuraScriptHooks.fireRaceControl("race_held", (ManasRaceInstance) (Object) this, entity, Map.of("heldTicks", heldTicks));
        // A forced result wins over cancel: when one is set it is returned even if a hook also set
        // cancel.
        if (control.forceResult() != null) {
            cir.setReturnValue(control.forceResult());
            return;
        }
        // Cancel with no forced result returns false in place of running the original method.
        if (control.cancelled()) cir.setReturnValue(false);
    }

    @Inject(method = "onReleaseAbility", at = @At("HEAD"), cancellable = true)
    private void tensurajs$raceRelease(LivingEntity entity, int heldTicks, CallbackInfo ci) {
        TensuraScriptHooks.HookControl control = TensuraScriptHooks.fireRaceControl("race_release", (ManasRaceInstance) (Object) this, entity, Map.of("heldTicks", heldTicks));
        if (control.cancelled()) ci.cancel();
    }

    @Inject(method = "onRaceSet", at = @At("HEAD"))
    private void tensurajs$raceSet(LivingEntity entity, CallbackInfo ci) {
        // This injection is not cancellable, so the event only informs scripts and the original
        // method runs regardless of what hooks set.
        TensuraScriptHooks.fireRace("race_set", (ManasRaceInstance) (Object) this, entity, Map.of());
    }

    @Inject(method = "onRaceEvolution", at = @At("HEAD"))
    private void tensurajs$raceEvolution(LivingEntity entity, ManasRaceInstance evolution, CallbackInfo ci) {
        // HashMap accepts a null evolution, Map.of would throw
        Map<String, Object> extra = new HashMap<>();
        extra.put("evolution", evolution);
        // A missing evolution or race id gives an empty string, so scripts get a string under this
        // key on every call.
        extra.put("evolutionRaceId", evolution != null && evolution.getRaceId() != null ? evolution.getRaceId().toString() : "");
        TensuraScriptHooks.fireRace("race_evolution", (ManasRaceInstance) (Object) this, entity, extra);
    }
}
