/*
 * Runs the same EP/MP/AP check as the quest task, but for a custom task whose settings arrive as
 * an NBT tag on each call instead of being held in fields. handle reads resource_type, amount and
 * consume from the tag and stores the value capped at amount as progress. When consumption
 * resolves to true, it calls consumeResource only on the call where progress first reaches the
 * amount. The enum's constant names match the quest task's, so the same resource_type strings
 * parse in both.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;

import dev.ftb.mods.ftblibrary.config.Tristate;
import dev.ftb.mods.ftbquests.quest.task.CustomTask;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handler for EP/MP/AP custom tasks
 */
public class EPMPAPTaskHandler {
	public enum ResourceType {
		EP_MAX, EP_CURRENT, MP_MAX, MP_CURRENT, AP_MAX, AP_CURRENT,
	}

	public static void handle(CustomTask.Data data, ServerPlayer player,
			CompoundTag nbt) {
		if (player == null || nbt == null)
			return;

		// valueOf is not guarded here, so a resource_type that matches no constant throws
		// IllegalArgumentException to the caller.
		ResourceType resourceType = ResourceType.valueOf(nbt.m_128461_("resource_type"));
		long amount = nbt.m_128454_("amount");
		Tristate consume = Tristate.read(nbt, "consume");
		long current = getCurrentValue(player, resourceType);
		long clamped = Math.min(current, amount);

		// Read before overwriting so the crossing can be detected, e.g. previous 800 and now 1000
		// of 1000 consumes once, and the next call sees 1000 and skips.
		long previousProgress = data.getProgress();
		data.setProgress(clamped);

		// DEFAULT falls back to the quest file's defaultTeamConsumeItems setting.
		if (consume.get(data.task.quest.chapter.file.defaultTeamConsumeItems)) {
			if (clamped >= amount && previousProgress < amount) {
				long toConsume = amount;
				TensuraJS.LOGGER.debug(
						"EPMPAPTaskHandler: Consuming {} of type {}",
						toConsume, resourceType);
				consumeResource(player, resourceType, toConsume);
			}
		}
	}

	/**
	 * Drops the fractional part of the binding's value; a null player gives 0.
	 */
	private static long getCurrentValue(ServerPlayer player,
			ResourceType resourceType) {
		if (player == null) {
			return 0L;
		}

		return switch (resourceType) {
		case EP_MAX -> (long) TensuraPlayerBinding.getMaxEP(player);
		case EP_CURRENT -> (long) TensuraPlayerBinding.getCurrentEP(player);
		case MP_MAX -> (long) TensuraPlayerBinding.getMaxMagicule(player);
		case MP_CURRENT ->
			(long) TensuraPlayerBinding.getCurrentMagicule(player);
		case AP_MAX -> (long) TensuraPlayerBinding.getMaxAura(player);
		case AP_CURRENT -> (long) TensuraPlayerBinding.getCurrentAura(player);
		};
	}

	/**
	 * EP types split the deduction between MP and AP in proportion to their values. MP_MAX and
	 * AP_MAX deduct only when the stored maximum covers the amount. MP_CURRENT and AP_CURRENT
	 * lower the value by the full amount.
	 */
	private static void consumeResource(ServerPlayer player,
			ResourceType resourceType, long amount) {
		switch (resourceType) {
		case EP_MAX: {
			// Split the consumed maximum EP proportionally between max MP and max AP
			double maxMp = TensuraPlayerBinding.getMaxMagicule(player);
			double maxAp = TensuraPlayerBinding.getMaxAura(player);
			double totalMax = maxMp + maxAp;

			// Needs a positive sum at least as large as amount, e.g. max MP 0 and max AP 2000 with
			// amount 500 puts the whole 500 on aura; Math.max keeps each result at 0 or above.
			if (totalMax > 0 && totalMax >= amount) {
				double mpRatio = maxMp / totalMax;
				double apRatio = maxAp / totalMax;
				TensuraPlayerBinding.setMaxMagicule(player,
						Math.max(0, maxMp - (amount * mpRatio)));
				TensuraPlayerBinding.setMaxAura(player,
						Math.max(0, maxAp - (amount * apRatio)));
			}
			break;
		}
		case EP_CURRENT: {
			double currentMp = TensuraPlayerBinding.getCurrentMagicule(player);
			double currentAp = TensuraPlayerBinding.getCurrentAura(player);
			double totalCurrent = currentMp + currentAp;
			// A zero sum would divide by zero, so nothing is taken then.
			if (totalCurrent > 0) {
				double mpRatio = currentMp / totalCurrent;
				double apRatio = currentAp / totalCurrent;
				TensuraPlayerBinding.addMagicule(player,
						-(amount * mpRatio));
				TensuraPlayerBinding.addAura(player, -(amount * apRatio));
			}
			break;
		}
		case MP_MAX: {
			double maxMp = TensuraPlayerBinding.getMaxMagicule(player);
			if (maxMp >= amount) {
				TensuraPlayerBinding.setMaxMagicule(player, maxMp - amount);
			}
			break;
		}
		case MP_CURRENT:
			TensuraPlayerBinding.addMagicule(player, -amount);
			break;
		case AP_MAX: {
			double maxAp = TensuraPlayerBinding.getMaxAura(player);
			if (maxAp >= amount) {
				TensuraPlayerBinding.setMaxAura(player, maxAp - amount);
			}
			break;
		}
		case AP_CURRENT:
			TensuraPlayerBinding.addAura(player, -amount);
			break;
		}
	}
}
