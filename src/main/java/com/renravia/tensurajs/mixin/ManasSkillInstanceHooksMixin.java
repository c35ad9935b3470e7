/*
 * Injects at the start of ManasSkillInstance lifecycle methods and fires the matching skill_ event
 * through TensuraScriptHooks, with the instance and the call's arguments (key, mode, heldTicks) in
 * the context. A script can cancel tick, pressed, held and release, and can also force the boolean
 * result of held. Learn, forget, mastered and the toggle events only notify and do not stop the
 * original method.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.hooks.TensuraScriptHooks;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ManasSkillInstance.class, remap = false)
public class ManasSkillInstanceHooksMixin {
    @Inject(method = "onTick", at = @At("HEAD"), cancellable = true)
    private void tensurajs$skillTick(LivingEntity entity, CallbackInfo ci) {
        // Cancelling skips the original onTick body for this tick.
        TensuraScriptHooks.HookControl control = TensuraScriptHooks.fireSkillControl("skill_tick", (ManasSkillInstance) (Object) this, entity, Map.of());
        if (control.cancelled()) ci.cancel();
    }

    @Inject(method = "onPressed", at = @At("HEAD"), cancellable = true)
    private void tensurajs$skillPressed(LivingEntity entity, int keyNumber, int mode, CallbackInfo ci) {
        // The key number and mode are exposed as "key" and "mode" so hooks can tell which binding
        // fired.
        TensuraScriptHooks.HookControl control = TensuraScriptHooks.fireSkillControl("skill_pressed", (ManasSkillInstance) (Object) this, entity, Map.of("key", keyNumber, "mode", mode));
        if (control.cancelled()) ci.cancel();
    }

    @Inject(method = "onHeld", at = @At("HEAD"), cancellable = true)
    private void tensurajs$skillHeld(LivingEntity entity, int heldTicks, int mode, CallbackInfoReturnable<Boolean> cir) {
        TensuraScriptHooks.HookControl control = TensuraScriptHooks.fireSkillControl("skill_held", (ManasSkillInstance) (Object) this, entity, Map.of("heldTicks", heldTicks, "mode", mode));
        // forceResult takes precedence: when set it is returned as is, even if a hook also
        // cancelled.
        if (control.forceResult() != null) {
            cir.setReturnValue(control.forceResult());
            return;
        }
        // Cancel with no forced result makes onHeld return false without running its body.
        if (control.cancelled()) cir.setReturnValue(false);
    }

    @Inject(method = "onRelease", at = @At("HEAD"), cancellable = true)
    private void tensurajs$skillRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode, CallbackInfo ci) {
        // The release context carries key, heldTicks and mode; cancelling skips the original
        // release handling.
        TensuraScriptHooks.HookControl control = TensuraScriptHooks.fireSkillControl("skill_release", (ManasSkillInstance) (Object) this, entity, Map.of("key", keyNumber, "heldTicks", heldTicks, "mode", mode));
        if (control.cancelled()) ci.cancel();
    }

    @Inject(method = "onLearnSkill", at = @At("HEAD"))
    private void tensurajs$learn(LivingEntity entity, CallbackInfo ci) {
        // Not cancellable: hooks see the learn but cannot stop it, and any cancel or forceResult
        // they set is ignored because fireSkill discards the context.
        TensuraScriptHooks.fireSkill("skill_learn", (ManasSkillInstance) (Object) this, entity, Map.of());
    }

    @Inject(method = "onForgetSkill", at = @At("HEAD"))
    private void tensurajs$forget(LivingEntity entity, CallbackInfo ci) {
        TensuraScriptHooks.fireSkill("skill_forget", (ManasSkillInstance) (Object) this, entity, Map.of());
    }

    @Inject(method = "onSkillMastered", at = @At("HEAD"))
    private void tensurajs$mastered(LivingEntity entity, CallbackInfo ci) {
        TensuraScriptHooks.fireSkill("skill_mastered", (ManasSkillInstance) (Object) this, entity, Map.of());
    }

    @Inject(method = "onToggleOn", at = @At("HEAD"))
    private void tensurajs$toggleOn(LivingEntity entity, CallbackInfo ci) {
        TensuraScriptHooks.fireSkill("skill_toggle_on", (ManasSkillInstance) (Object) this, entity, Map.of());
    }

    @Inject(method = "onToggleOff", at = @At("HEAD"))
    private void tensurajs$toggleOff(LivingEntity entity, CallbackInfo ci) {
        TensuraScriptHooks.fireSkill("skill_toggle_off", (ManasSkillInstance) (Object) this, entity, Map.of());
    }
}
