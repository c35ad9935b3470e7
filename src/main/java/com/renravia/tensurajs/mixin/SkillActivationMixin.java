package com.renravia.tensurajs.mixin;

import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.tensura.ability.TensuraSkillInstance;
import com.renravia.tensurajs.events.TensuraJSEvents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import obf.ActiveSkill;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects into ManasSkillInstance to fire TensuraJS events when skills are activated,
 * released, or toggled.
 */
@Mixin(value = ManasSkillInstance.class, remap = false)
public class SkillActivationMixin {
    
    /**
     * Injects at the start of onPressed() to fire a skill activation event.
     */
    @Inject(method = "onPressed", at = @At("HEAD"), remap = false)
    private void onSkillPressed(LivingEntity entity, CallbackInfo ci) {
        // All four hooks run at the head of the original method and catch Exception, so an
        // exception from event code does not reach the skill's own press, release or toggle logic.
        try {
            ManasSkillInstance instance = (ManasSkillInstance) (Object) this;
            
            // Only process TensuraSkillInstance
            if (!(instance instanceof TensuraSkillInstance)) {
                // Skill instances of other types pass through without an event.
                return;
            }
            
            TensuraSkillInstance tensuraInstance = (TensuraSkillInstance) instance;
            
            // Only fire for server-side players
            if (!(entity instanceof Player) || entity.f_19853_.f_46443_) {
                // Events fire only for players and only when this world flag is false. Keep this
                // filter identical in all four hooks so every event type is raised under the same
                // conditions.
                return;
            }
            
            Player player = (Player) entity;
            // Read at HEAD, so the event carries the mode the instance had before the original
            // onPressed ran.
            int mode = tensuraInstance.getMode();
            
            // Get the skill from ManasSkillInstance
            if (instance.getSkill() instanceof ActiveSkill) {
                // Skills that are not ActiveSkill raise no event, even after passing the checks
                // above.
                TensuraJSEvents.fireSkillActivationEvent(player, tensuraInstance, "press", mode);
            }
            
        } catch (Exception e) {
            // Log for debugging
            System.err.println("[TensuraJS] Error in skill press mixin: " + e.getMessage());
            // Only the press hook prints a stack trace; the other three print just the message.
            e.printStackTrace();
        }
    }
    
    /**
     * Injects at the start of onRelease() to fire a skill release event.
     */
    @Inject(method = "onRelease", at = @At("HEAD"), remap = false)
    private void onSkillReleased(LivingEntity entity, int keyTime, CallbackInfo ci) {
        try {
            ManasSkillInstance instance = (ManasSkillInstance) (Object) this;
            
            // Only process TensuraSkillInstance
            if (!(instance instanceof TensuraSkillInstance)) {
                return;
            }
            
            TensuraSkillInstance tensuraInstance = (TensuraSkillInstance) instance;
            
            // Only fire for server-side players
            if (!(entity instanceof Player) || entity.f_19853_.f_46443_) {
                return;
            }
            
            Player player = (Player) entity;
            int mode = tensuraInstance.getMode();
            
            // Get the skill from ManasSkillInstance
            if (instance.getSkill() instanceof ActiveSkill) {
                // keyTime is passed through unchanged from the original onRelease call.
                TensuraJSEvents.fireSkillReleaseEvent(player, tensuraInstance, keyTime, mode);
            }
            
        } catch (Exception e) {
            System.err.println("[TensuraJS] Error in skill release mixin: " + e.getMessage());
        }
    }
    
    /**
     * Injects at the start of onToggleOn() to fire a skill toggle event.
     */
    @Inject(method = "onToggleOn", at = @At("HEAD"), remap = false)
    private void onSkillToggledOn(LivingEntity entity, CallbackInfo ci) {
        try {
            ManasSkillInstance instance = (ManasSkillInstance) (Object) this;
            
            // Only process TensuraSkillInstance
            if (!(instance instanceof TensuraSkillInstance)) {
                return;
            }
            
            TensuraSkillInstance tensuraInstance = (TensuraSkillInstance) instance;
            
            // Only fire for server-side players
            if (!(entity instanceof Player) || entity.f_19853_.f_46443_) {
                return;
            }
            
            Player player = (Player) entity;
            
            // Get the skill from ManasSkillInstance
            if (instance.getSkill() instanceof ActiveSkill) {
                // Toggle events carry no mode; true marks toggle-on here, and false marks
                // toggle-off in onSkillToggledOff.
                TensuraJSEvents.fireSkillToggleEvent(player, tensuraInstance, true);
            }
            
        } catch (Exception e) {
            System.err.println("[TensuraJS] Error in skill toggle on mixin: " + e.getMessage());
        }
    }
    
    /**
     * Injects at the start of onToggleOff() to fire a skill toggle event.
     */
    @Inject(method = "onToggleOff", at = @At("HEAD"), remap = false)
    private void onSkillToggledOff(LivingEntity entity, CallbackInfo ci) {
        try {
            ManasSkillInstance instance = (ManasSkillInstance) (Object) this;
            
            // Only process TensuraSkillInstance
            if (!(instance instanceof TensuraSkillInstance)) {
                return;
            }
            
            TensuraSkillInstance tensuraInstance = (TensuraSkillInstance) instance;
            
            // Only fire for server-side players
            if (!(entity instanceof Player) || entity.f_19853_.f_46443_) {
                return;
            }
            
            Player player = (Player) entity;
            
            // Get the skill from ManasSkillInstance
            if (instance.getSkill() instanceof ActiveSkill) {
                TensuraJSEvents.fireSkillToggleEvent(player, tensuraInstance, false);
            }
            
        } catch (Exception e) {
            System.err.println("[TensuraJS] Error in skill toggle off mixin: " + e.getMessage());
        }
    }
}
