/*
 * Defines a quest task whose progress is a player's Tensura EP, magicule or aura value, either
 * current or maximum, capped at a configured amount. It can also deduct that amount once the
 * threshold is first reached. The three fields are saved to NBT, synced over the network in a
 * fixed order, and edited through the client config screen. On the server, submitTask reads the
 * value through TensuraPlayerBinding, stores the capped progress in the team data and, when
 * consumption is enabled, subtracts the amount only when progress goes from below the threshold to
 * at or above it. getProgress recomputes the same capped value for the online player whose UUID
 * matches the team data.
 */
package com.renravia.tensurajs.ftbquests.task;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.config.Tristate;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Custom FTB Quests task for Tensura stats (EP, MP, AP).
 */
public class EPMPAPTask extends Task {

	/**
	 * Enum for selecting which resource type to track
	 */
	public enum ResourceType {
		/**
		 * Each constant carries the readable label used by getAltTitle; getCurrentValue maps EP
		 * constants to existence points, MP to magicules and AP to aura.
		 */
		EP_MAX("Maximum Existence Points"), EP_CURRENT("Current Existence Points"), MP_MAX(
				"Maximum Magicules"), MP_CURRENT("Current Magicules"), AP_MAX(
						"Maximum Aura Points"), AP_CURRENT("Current Aura Points");

		private final String displayName;

		ResourceType(String displayName) {
			this.displayName = displayName;
		}

		public final String getDisplayName() {
			return displayName;
		}
	}

	/**
	 * Backs the config dropdown, defaulting to EP_CURRENT and identifying each constant by its
	 * lower-case name, e.g. MP_MAX becomes mp_max.
	 */
	public static final NameMap<ResourceType> RESOURCE_TYPE_NAME_MAP = NameMap.of(
			ResourceType.EP_CURRENT, ResourceType.values())
			.id(r -> r.name().toLowerCase())
			.create();

	/** Which resource type to check */
	public ResourceType resourceType = ResourceType.EP_CURRENT;

	/** Minimum amount required (long to support EP up to 9 quintillion) */
	public long amount = 1000;

	/**
	 * Whether to consume resources when task is satisfied.
	 */
	public Tristate consume = Tristate.DEFAULT;

	public EPMPAPTask(Quest quest) {
		super(quest);
	}

	@Override
	public TaskType getType() {
		return FTBQuestsIntegration.EP_MP_AP_TASK;
	}

	/**
	 * The required amount is also the progress ceiling, so the values stored by submitTask and
	 * returned by getProgress never exceed it.
	 */
	@Override
	public long getMaxProgress() {
		return amount;
	}

	@Override
	public void writeData(CompoundTag nbt) {
		super.writeData(nbt);
		// Stored by constant name so readData can restore it with valueOf; the key names here must
		// match the ones readData reads back.
		nbt.m_128359_("resource_type", resourceType.name());
		nbt.m_128356_("amount", amount);
		consume.write(nbt, "consume");
	}

	@Override
	public void readData(CompoundTag nbt) {
		super.readData(nbt);
		try {
			// An unknown or renamed constant makes valueOf throw, and the catch falls back to
			// EP_CURRENT so the rest of the task still loads.
			resourceType = ResourceType.valueOf(nbt.m_128461_("resource_type"));
		} catch (Exception e) {
			resourceType = ResourceType.EP_CURRENT;
		}
		amount = nbt.m_128454_("amount");
		consume = Tristate.read(nbt, "consume");
	}

	@Override
	public void writeNetData(FriendlyByteBuf buffer) {
		// readNetData must read the fields in exactly this order: resource type, amount, consume.
		super.writeNetData(buffer);
		buffer.m_130068_(resourceType);
		buffer.writeLong(amount);
		consume.write(buffer);
	}

	@Override
	public void readNetData(FriendlyByteBuf buffer) {
		super.readNetData(buffer);
		resourceType = buffer.m_130066_(ResourceType.class);
		amount = buffer.readLong();
		consume = Tristate.read(buffer);
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public void getConfig(ConfigGroup config) {
		super.getConfig(config);
		config.addEnum("resource_type", resourceType, v -> resourceType = v,
				RESOURCE_TYPE_NAME_MAP).setNameKey(
						"tensurajs.task.ep_mp_ap.resource_type");
		// The editable range runs from 0 to Long.MAX_VALUE, with 1000 as the default.
		config.addLong("amount", amount, v -> amount = v, 1000, 0,
				Long.MAX_VALUE).setNameKey("tensurajs.task.ep_mp_ap.amount");
		config.addEnum("consume", consume, v -> consume = v, Tristate.NAME_MAP)
				.setNameKey("tensurajs.task.ep_mp_ap.consume");
	}

	/**
	 * Reads the selected stat through TensuraPlayerBinding and drops its fractional part with the
	 * long cast, e.g. 1234.9 becomes 1234; a null player gives 0.
	 */
	private long getCurrentValue(ServerPlayer player) {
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
	 * Resolves the Tristate against the quest file's defaultTeamConsumeItems flag, so DEFAULT
	 * follows the file-wide setting while TRUE or FALSE override it.
	 */
	public boolean consumesResource() {
		return consume.get(quest.chapter.file.defaultTeamConsumeItems);
	}

	@Override
	public int autoSubmitOnPlayerTick() {
		return 20; // Check every second
	}

	@Override
	public boolean checkOnLogin() {
		return false;
	}

	@Override
	public long getProgress(TeamData data) {
		// A completed task reports full progress without looking up the player, so a later drop in
		// the stat does not lower it.
		if (data.isCompleted(this)) {
			return amount;
		}

		ServerPlayer player = null;
		// Only the server-side quest file can reach the player list, so on the client, or when no
		// online player has the team data's UUID, progress reads as 0.
		if (data.file instanceof ServerQuestFile questFile) {
			player = questFile.server.m_6846_()
					.m_11259_(data.uuid);
		}
		if (player == null) {
			return 0L;
		}
		long current = getCurrentValue(player);
		// Capped at amount, e.g. 1500 EP against an amount of 1000 reports 1000.
		return Math.min(current, amount);
	}

	@Override
	public void submitTask(TeamData teamData, ServerPlayer player,
			ItemStack craftedItem) {
		if (teamData.isCompleted(this)) {
			return;
		}

		long current = getCurrentValue(player);
		long clamped = Math.min(current, amount);

		// Read before setProgress so the check below can tell a first crossing of the threshold
		// from a repeat submission while already at it.
		long previousProgress = teamData.getProgress(this);
		teamData.setProgress(this, clamped);

		if (consumesResource()) {
			// Only consume if:
			// 1. We are now at or above the required amount
			// 2. We were previously BELOW the amount (prevents re-consuming if
			// player
			// already had enough or this is just a re-check)
			if (clamped >= amount && previousProgress < amount) {
				long toConsume = amount;
				TensuraJS.LOGGER.debug(
						"EPMPAPTask: Consuming {} of type {}",
						toConsume, resourceType);
				switch (resourceType) {
				case EP_MAX: {
					double maxMp = TensuraPlayerBinding.getMaxMagicule(player);
					double maxAp = TensuraPlayerBinding.getMaxAura(player);
					double totalMax = maxMp + maxAp;
					// Splits the deduction between max magicules and max aura by their shares,
					// e.g. max MP 3000 and max AP 1000 with amount 1000 give ratios 0.75 and 0.25,
					// leaving 2250 and 750. Nothing is taken when the sum is 0 or below the
					// amount.
					if (totalMax > 0 && totalMax >= toConsume) {
						double mpRatio = maxMp / totalMax;
						double apRatio = maxAp / totalMax;
						TensuraPlayerBinding.setMaxMagicule(player,
								Math.max(0, maxMp - (toConsume * mpRatio)));
						TensuraPlayerBinding.setMaxAura(player,
								Math.max(0, maxAp - (toConsume * apRatio)));
						TensuraJS.LOGGER.debug(
								"EPMPAPTask: Consumed EP_MAX - Max MP: {} -> {}, Max AP: {} -> {}",
								maxMp, TensuraPlayerBinding.getMaxMagicule(
										player),
								maxAp, TensuraPlayerBinding.getMaxAura(player));
					}
					break;
				}
				case EP_CURRENT: {
					double currentMp = TensuraPlayerBinding.getCurrentMagicule(
							player);
					double currentAp = TensuraPlayerBinding.getCurrentAura(
							player);
					double totalCurrent = currentMp + currentAp;
					// Same proportional split on current values, applied as negative additions,
					// e.g. 600 MP and 400 AP with amount 500 subtract 300 and 200. The
					// positive-sum check avoids dividing by zero.
					if (totalCurrent > 0) {
						double mpRatio = currentMp / totalCurrent;
						double apRatio = currentAp / totalCurrent;
						TensuraPlayerBinding.addMagicule(player,
								-(toConsume * mpRatio));
						TensuraPlayerBinding.addAura(player,
								-(toConsume * apRatio));
						TensuraJS.LOGGER.debug(
								"EPMPAPTask: Consumed EP_CURRENT - MP: {}, AP: {}",
								-(toConsume * mpRatio), -(toConsume * apRatio));
					}
					break;
				}
				case MP_MAX: {
					double maxMp = TensuraPlayerBinding.getMaxMagicule(player);
					// Max magicules are lowered only when they cover the whole amount; otherwise
					// nothing is taken.
					if (maxMp >= toConsume) {
						TensuraPlayerBinding.setMaxMagicule(player,
								maxMp - toConsume);
						TensuraJS.LOGGER.debug(
								"EPMPAPTask: Consumed MP_MAX: {} -> {}",
								maxMp, TensuraPlayerBinding.getMaxMagicule(
										player));
					}
					break;
				}
				case MP_CURRENT:
					TensuraPlayerBinding.addMagicule(player, -toConsume);
					TensuraJS.LOGGER.debug(
							"EPMPAPTask: Consumed MP_CURRENT: {}", -toConsume);
					break;
				case AP_MAX: {
					double maxAp = TensuraPlayerBinding.getMaxAura(player);
					if (maxAp >= toConsume) {
						TensuraPlayerBinding.setMaxAura(player,
								maxAp - toConsume);
						TensuraJS.LOGGER.debug(
								"EPMPAPTask: Consumed AP_MAX: {} -> {}",
								maxAp, TensuraPlayerBinding.getMaxAura(player));
					}
					break;
				}
				case AP_CURRENT:
					TensuraPlayerBinding.addAura(player, -toConsume);
					TensuraJS.LOGGER.debug(
							"EPMPAPTask: Consumed AP_CURRENT: {}", -toConsume);
					break;
				}
			}
		}
	}

	@Override
	@OnlyIn(Dist.CLIENT)
	public Component getAltTitle() {
		// Shows the label followed by the amount, e.g. "Current Magicules: 1000".
		return Component.m_237113_(
				resourceType.getDisplayName() + ": " + amount);
	}
}
