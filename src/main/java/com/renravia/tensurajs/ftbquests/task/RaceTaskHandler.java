/*
 * Runs the race check for a custom task that keeps its race_id and check_evolution settings in an
 * NBT tag passed to handle. handle parses the ID, treats a missing check_evolution key as true,
 * and sets progress to 1 or 0 from hasRace. hasRace first compares IDs exactly, then walks the
 * target's evolution tree, and finally checks the player's race's previous evolutions.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;

import dev.ftb.mods.ftbquests.quest.task.CustomTask;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Handler for Race custom tasks
 */
public class RaceTaskHandler {
	public static void handle(CustomTask.Data data, ServerPlayer player,
			CompoundTag nbt) {
		if (player == null || nbt == null)
			return;

		// The stored ID is parsed as given, so a value without a namespace resolves under
		// minecraft rather than tensura.
		ResourceLocation raceId = new ResourceLocation(
				nbt.m_128461_("race_id"));
		boolean checkEvolution = nbt.m_128441_("check_evolution")
				? nbt.m_128471_("check_evolution")
				: true;

		if (hasRace(player, raceId, checkEvolution)) {
			data.setProgress(1);
		} else {
			data.setProgress(0);
		}
	}

	private static boolean hasRace(ServerPlayer player,
			ResourceLocation targetRaceId, boolean checkEvolution) {
		if (player == null || targetRaceId == null) {
			return false;
		}

		String playerRaceIdStr = TensuraRaceBinding.getRace(player);
		if (playerRaceIdStr == null || playerRaceIdStr.equals("unknown")) {
			return false;
		}

		ResourceLocation playerRaceId = new ResourceLocation(playerRaceIdStr);

		// Exact match
		if (playerRaceId.equals(targetRaceId)) {
			return true;
		}

		// Recursive evolution check if enabled
		if (checkEvolution) {
			Race targetRace = TensuraRaces.RACE_REGISTRY.get()
					.getValue(targetRaceId);
			Race currentRace = TensuraRaces.RACE_REGISTRY.get()
					.getValue(playerRaceId);

			if (targetRace != null && currentRace != null) {
				// Check next evolutions (down the tree)
				for (Race nextRace : targetRace.getNextEvolutions(player)) {
					ResourceLocation nextRaceId = TensuraRaces.RACE_REGISTRY
							.get().getKey(nextRace);
					if (nextRaceId != null && nextRaceId.equals(playerRaceId)) {
						return true;
					}
					if (checkEvolutionRecursive(nextRace, currentRace,
							player)) {
						return true;
					}
				}

				// Also check previous evolutions (up the tree)
				for (Race prevRace : currentRace.getPreviousEvolutions(player)) {
					ResourceLocation prevRaceId = TensuraRaces.RACE_REGISTRY
							.get().getKey(prevRace);
					if (prevRaceId != null && prevRaceId.equals(targetRaceId)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Depth-first search from the given race through getNextEvolutions for a race identical by
	 * reference to the second argument, returning true at the first match.
	 */
	private static boolean checkEvolutionRecursive(Race currentRaceInTree,
			Race targetRace, ServerPlayer player) {
		for (Race next : currentRaceInTree.getNextEvolutions(player)) {
			if (next == targetRace) {
				return true;
			}
			if (checkEvolutionRecursive(next, targetRace, player)) {
				return true;
			}
		}
		return false;
	}
}
