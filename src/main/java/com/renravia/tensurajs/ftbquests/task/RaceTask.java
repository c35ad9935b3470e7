/*
 * Defines a yes-or-no quest task that completes when a player's Tensura race matches a configured
 * race ID, optionally also accepting races linked to it through evolutions. The ID and the flag
 * are saved in NBT, synced over the network, and edited as a string and a toggle in the client
 * config. submitTask and getProgress both call hasRace. hasRace first checks for an exact ID
 * match, then searches the target's evolutions depth-first, and finally checks the player's race's
 * previous evolutions. A visited set shared across that search keeps any race from being expanded
 * twice.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.bindings.TensuraRaceBinding;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Custom FTB Quests task for Tensura races.
 * Checks if player has a specific race or one of its evolutions.
 */
public class RaceTask extends Task {

	/** Target Race ID */
	public ResourceLocation raceId = new ResourceLocation("tensura", "human");

	/**
	 * Whether related races in the evolution tree also count: an evolution of
	 * the target race, or a race that has the target among its previous
	 * evolutions.
	 */
	public boolean checkEvolution = true;

	public RaceTask(Quest quest) {
		super(quest);
	}

	@Override
	public TaskType getType() {
		return FTBQuestsIntegration.RACE_TASK;
	}

	@Override
	public long getMaxProgress() {
		return 1; // Binary check
	}

	@Override
	public void writeData(CompoundTag nbt) {
		super.writeData(nbt);
		nbt.m_128359_("race_id", raceId.toString());
		// Only the non-default false is written; readData treats a missing key as true, so the two
		// must stay in step.
		if (!checkEvolution) {
			nbt.m_128379_("check_evolution", false);
		}
	}

	@Override
	public void readData(CompoundTag nbt) {
		super.readData(nbt);
		String raceIdStr = nbt.m_128461_("race_id");
		try {
			// An empty value falls back to tensura:human, and a bare path such as "slime" becomes
			// tensura:slime.
			if (raceIdStr.isEmpty()) {
				raceId = new ResourceLocation("tensura", "human");
			} else if (raceIdStr.indexOf(':') == -1) {
				// No namespace present, assume tensura
				raceId = new ResourceLocation("tensura", raceIdStr);
			} else {
				raceId = new ResourceLocation(raceIdStr);
			}
		} catch (Exception e) {
			// Fallback to default if parsing fails
			TensuraJS.LOGGER.error(
					"Failed to parse race_id '{}' as ResourceLocation, using default",
					raceIdStr, e);
			raceId = new ResourceLocation("tensura", "human");
		}
		checkEvolution = nbt.m_128441_("check_evolution")
				? nbt.m_128471_("check_evolution")
				: true;
	}

	@Override
	public void writeNetData(FriendlyByteBuf buffer) {
		super.writeNetData(buffer);
		// Written and read back in the same order: race ID, then flag.
		buffer.m_130085_(raceId);
		buffer.writeBoolean(checkEvolution);
	}

	@Override
	public void readNetData(FriendlyByteBuf buffer) {
		super.readNetData(buffer);
		raceId = buffer.m_130281_();
		checkEvolution = buffer.readBoolean();
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void getConfig(ConfigGroup config) {
		super.getConfig(config);
		// Input that fails to parse leaves the previous raceId in place; unlike readData, a bare
		// path here gets ResourceLocation's default minecraft namespace rather than tensura.
		config.addString("race_id", raceId.toString(), v -> {
			try {
				raceId = new ResourceLocation(v);
			} catch (Exception ignored) {
			}
		}, "tensura:human").setNameKey("tensurajs.task.race.race_id");
		config.addBool("check_evolution", checkEvolution,
				v -> checkEvolution = v, true)
				.setNameKey("tensurajs.task.race.check_evolution");
	}

	private boolean hasRace(ServerPlayer player) {
		if (player == null || raceId == null) {
			return false;
		}

		// The binding's "unknown" string, like null, means there is no race to compare, so the
		// result is false.
		String playerRaceIdStr = TensuraRaceBinding.getRace(player);
		if (playerRaceIdStr == null || playerRaceIdStr.equals("unknown")) {
			return false;
		}

		ResourceLocation playerRaceId = new ResourceLocation(playerRaceIdStr);

		// Exact match
		if (playerRaceId.equals(raceId)) {
			return true;
		}

		// Recursive evolution check if enabled
		if (checkEvolution) {
			// Both IDs must resolve in the race registry; if either does not, only the exact match
			// above can succeed.
			Race targetRace = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);
			Race currentRace = TensuraRaces.RACE_REGISTRY.get()
					.getValue(playerRaceId);

			if (targetRace != null && currentRace != null) {
				// Check next evolutions (down the tree)
				Set<Race> visited = new HashSet<>();
				// Each direct next evolution of the target is compared by registry key, then
				// searched deeper for the player's race.
				for (Race nextRace : targetRace.getNextEvolutions(player)) {
					ResourceLocation nextRaceId = TensuraRaces.RACE_REGISTRY
							.get().getKey(nextRace);
					if (nextRaceId != null && nextRaceId.equals(playerRaceId)) {
						return true;
					}
					if (checkEvolutionRecursive(nextRace, currentRace, player,
							visited)) {
						return true;
					}
				}

				// Also check previous evolutions (up the tree)
				for (Race prevRace : currentRace.getPreviousEvolutions(player)) {
					ResourceLocation prevRaceId = TensuraRaces.RACE_REGISTRY
							.get().getKey(prevRace);
					if (prevRaceId != null && prevRaceId.equals(raceId)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Depth-first search from the given race through getNextEvolutions for a race identical by
	 * reference to the second argument. Because visited is shared by all calls from one hasRace, a
	 * race already explored from any branch returns false at once, which also stops cycles.
	 */
	private boolean checkEvolutionRecursive(
			Race currentRaceInTree, Race targetRace,
			ServerPlayer player, Set<Race> visited) {
		if (visited.contains(currentRaceInTree)) {
			return false;
		}
		visited.add(currentRaceInTree);

		for (Race next : currentRaceInTree.getNextEvolutions(player)) {
			if (next == targetRace) {
				return true;
			}
			if (checkEvolutionRecursive(next, targetRace, player, visited)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public long getProgress(TeamData data) {
		if (data.isCompleted(this)) {
			return 1;
		}

		// Look up the online player with the team data's UUID
		ServerPlayer player = null;
		if (data.file instanceof ServerQuestFile questFile) {
			player = questFile.server.m_6846_().m_11259_(data.uuid);
		}

		if (player == null) {
			return 0;
		}

		if (hasRace(player)) {
			return 1;
		}

		return 0;
	}

	@Override
	public void submitTask(TeamData teamData, ServerPlayer player,
			ItemStack craftedItem) {
		if (teamData.isCompleted(this)) {
			return;
		}

		// Progress goes back to 0 when the race no longer matches, as long as the task has not
		// been completed.
		if (hasRace(player)) {
			teamData.setProgress(this, 1);
		} else {
			teamData.setProgress(this, 0);
		}
	}

	@Override
	public boolean checkOnLogin() {
		return false;
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public Component getAltTitle() {
		// Use Tensura Race Registry to get the name
		Race race = TensuraRaces.RACE_REGISTRY.get().getValue(raceId);
		if (race != null) {
			// Uses the registered race's display name; an unregistered ID shows as its raw string,
			// e.g. tensura:human.
			return Component.m_237113_(race.getName().getString());
		}
		return Component.m_237113_(raceId.toString());
	}
}
