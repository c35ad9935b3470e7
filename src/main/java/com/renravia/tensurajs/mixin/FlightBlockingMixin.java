package com.renravia.tensurajs.mixin;

import net.minecraft.world.entity.player.Player;

import obf.FlightApi;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Targets SkillUtils by class-name string with remapping off.
 */
@Mixin(targets = "com.github.manasmods.tensura.ability.SkillUtils", remap = false)
public class FlightBlockingMixin {

    /**
     * HEAD plus cancellable: setReturnValue(false) ends canFlyWithSkills with false before its own
     * checks run. Falling through leaves the original result.
     */
    @Inject(method = "canFlyWithSkills", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onCanFlyWithSkills(Player player, CallbackInfoReturnable<Boolean> cir) {
        // An exception from either check is printed to stderr, and the original method then
        // decides.
        try {
            // Check if any flight block applies to the player
            if (FlightApi.isAnyFlightBlocked(player)) {
                cir.setReturnValue(false);
                return;
            }

            // Also check if the player's race blocks flight
            if (FlightApi.isRaceFlightBlocked(player)) {
                cir.setReturnValue(false);
                return;
            }

            // If we reach here, let the original method handle it
        } catch (Exception e) {
            // Don't let flight blocking errors break the mod
            System.err.println("[TensuraJS] Error in flight blocking check: " + e.getMessage());
        }
    }
}
