package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.race.Race;

import net.minecraft.world.entity.player.Player;

import obf.FlightApi;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Race.class, remap = false)
public class RaceAbilityFlightMixin {

    /**
     * Cancelling at HEAD skips the whole raceAbility call, not just the flight part, and only for
     * races that can fly.
     */
    @Inject(method = "raceAbility", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRaceAbility(Player player, CallbackInfo ci) {
        try {
            Race race = (Race)(Object)this;
            // Used only in the log message below.
            String raceName = race.getRegistryName() != null ? race.getRegistryName().toString() : "unknown";

            if (!race.canFly()) {
                return;
            }

            if (FlightApi.isRaceFlightBlocked(player)) {
                System.out.println("[TensuraJS] Blocked race flight for: " + raceName);
                ci.cancel();
            }
        } catch (Exception e) {
            System.err.println("[TensuraJS] Error in race ability flight mixin: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
