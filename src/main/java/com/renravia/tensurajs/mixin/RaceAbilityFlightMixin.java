package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.race.Race;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.race.RaceAbilityEventJS;

import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;
import obf.FlightApi;
import obf.ScriptHandlers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Race.class, remap = false)
public class RaceAbilityFlightMixin {

    /**
     * Cancelling at HEAD skips the whole raceAbility call, not just the flight part, and only for
     * races that can fly. An ability that is used is posted to scripts and handed to the race's
     * script handler.
     */
    @Inject(method = "raceAbility", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRaceAbility(Player player, CallbackInfo ci) {
        try {
            Race race = (Race)(Object)this;
            String raceName = race.getRegistryName() != null ? race.getRegistryName().toString() : "unknown";

            if (race.canFly() && FlightApi.isRaceFlightBlocked(player)) {
                System.out.println("[TensuraJS] Blocked race flight for: " + raceName);
                ci.cancel();
                return;
            }

            RaceAbilityEventJS event = new RaceAbilityEventJS(new EntityWrapper(player), raceName);
            TensuraJSEvents.RACE_ABILITY.post(event);
            ScriptHandlers.callRaceAbilityHandler(raceName, event);
        } catch (Exception e) {
            System.err.println("[TensuraJS] Error in race ability flight mixin: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
