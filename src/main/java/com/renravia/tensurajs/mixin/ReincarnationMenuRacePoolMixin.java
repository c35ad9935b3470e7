/*
 * Adjusts the race list returned by the reincarnation menu to follow per-race visibility flags
 * from script race configs. changeRaceOnly picks which flag applies: the race reset scroll flag
 * when only the race changes, and the character reset scroll flag otherwise. A race with a
 * registered config is removed when its flag is off and added when its flag is on and it is
 * missing. Races without a config stay as the menu returned them.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.custom.race.KubeJSRaceConfig;
import com.renravia.tensurajs.registry.TensuraRaceRegistration;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReincarnationMenu.class, remap = false)
public class ReincarnationMenuRacePoolMixin {
	@Shadow
	private boolean changeRaceOnly;

	@Inject(method = "getRacePool", at = @At("RETURN"), cancellable = true)
	private void tensurajs$adjustKubeRacePool(CallbackInfoReturnable<List<ManasRace>> cir) {
		// Works on a copy so the list the menu built is not modified in place, then returns the
		// copy.
		List<ManasRace> pool = new ArrayList<>(cir.getReturnValue());
		boolean raceOnly = this.changeRaceOnly;

		for (Iterator<ManasRace> it = pool.iterator(); it.hasNext(); ) {
			ManasRace race = it.next();
			ResourceLocation id = RaceAPI.getRaceRegistry().getId(race);
			// A race that has no registry id, or no config, stays in the pool.
			if (id == null) continue;
			KubeJSRaceConfig cfg = TensuraRaceRegistration.getRegisteredConfig(id);
			if (cfg == null) continue;
			if (raceOnly && !cfg.showInRaceResetScroll()) {
				it.remove();
			} else if (!raceOnly && !cfg.showInCharacterResetScroll()) {
				it.remove();
			}
		}

		// Adds allowed configured races that are not yet present, comparing by identity and by
		// registry id, so an allowed race already in the pool is not added again.
		TensuraRaceRegistration.forEachRegistered((id, cfg) -> {
			boolean allow = raceOnly ? cfg.showInRaceResetScroll() : cfg.showInCharacterResetScroll();
			if (!allow) return;
			ManasRace race = RaceAPI.getRaceRegistry().get(id);
			// A config whose id is not in the race registry is skipped.
			if (race == null) return;
			for (ManasRace r : pool) {
				if (race == r || id.equals(RaceAPI.getRaceRegistry().getId(r))) return;
			}
			pool.add(race);
		});

		cir.setReturnValue(pool);
	}
}
