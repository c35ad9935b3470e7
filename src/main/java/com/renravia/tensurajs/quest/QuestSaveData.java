/*
 * Keeps each player's quest progress, keyed by player UUID and then by quest id, and writes it to
 * and reads it from nested compound tags under a "players" key. get returns the stored instance
 * under the "tensurajs_quests" name, and the tag constructor rebuilds the map from it, while
 * m_7176_ writes the map back out. Callers merge progress in with savePlayerQuests, read detached
 * copies with loadPlayerQuests, and build a client tag with serializePlayerQuestsForSync.
 * Time-based resets are decided by shouldResetQuest and applied in place by checkAndResetQuests,
 * or for a whole category by forceResetCategory. Methods that change the data call m_77762_
 * afterwards.
 */
package com.renravia.tensurajs.quest;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class QuestSaveData extends SavedData {

	/**
	 * Outer key is the player UUID and inner key is the quest id. The reset methods and
	 * getPrestigeData work on these stored QuestProgress objects directly, while loadPlayerQuests
	 * hands out copies.
	 */
	private final Map<UUID, Map<String, QuestProgress>> playerQuestData = new HashMap<>();

	public static QuestSaveData get(ServerLevel serverLevel) {
		DimensionDataStorage storage = serverLevel.m_7654_().m_129783_().m_8895_();
		// The same QuestSaveData::new reference resolves to the tag constructor or to the
		// no-argument constructor, depending on which parameter type it is passed to.
		return storage.m_164861_(
				QuestSaveData::new,
				QuestSaveData::new,
				"tensurajs_quests");
	}

	private QuestSaveData() {
	}

	/**
	 * Failures are isolated by level. A malformed UUID key skips that whole player, and a quest
	 * whose state name fails valueOf skips only that quest. Both cases log to stderr instead of
	 * aborting the load.
	 */
	private QuestSaveData(CompoundTag tag) {
		if (tag.m_128425_("players", 10)) {
			CompoundTag playersTag = tag.m_128469_("players");
			for (String uuidString : playersTag.m_128431_()) {
				try {
					UUID playerId = UUID.fromString(uuidString);
					CompoundTag playerTag = playersTag.m_128469_(uuidString);
					Map<String, QuestProgress> questMap = new HashMap<>();

					if (playerTag.m_128425_("quests", 10)) {
						CompoundTag questsTag = playerTag.m_128469_("quests");
						for (String questId : questsTag.m_128431_()) {
							try {
								questMap.put(questId, deserializeQuestProgress(questId, playerId, questsTag.m_128469_(questId)));
							} catch (IllegalArgumentException e) {
								System.err.println("[TensuraJS] Invalid quest state in quest save data: " + uuidString + " / " + questId);
							}
						}
					}

					// A player whose quests all failed to load still gets an entry, holding an
					// empty map.
					playerQuestData.put(playerId, questMap);
				} catch (IllegalArgumentException e) {
					System.err.println("[TensuraJS] Invalid UUID in quest save data: " + uuidString);
				}
			}
		}
	}

	/**
	 * The quest id and player id come from the enclosing tag keys, not from the "questId" and
	 * "playerId" strings that serializeQuestProgress also writes. Those stored copies are never
	 * read back.
	 */
	private QuestProgress deserializeQuestProgress(String questId, UUID playerId, CompoundTag tag) {
		QuestProgress progress = new QuestProgress(playerId, questId);
		progress.state = QuestProgress.QuestState.valueOf(tag.m_128461_("state"));
		progress.startEP = tag.m_128459_("startEP");
		progress.startAP = tag.m_128459_("startAP");
		progress.startMP = tag.m_128459_("startMP");
		progress.startMaxAura = tag.m_128459_("startMaxAura");
		progress.startMaxMP = tag.m_128459_("startMaxMP");
		progress.completedTimestamp = tag.m_128454_("completedTimestamp");
		progress.lastResetTimestamp = tag.m_128454_("lastResetTimestamp");

		// A missing counter sub-tag leaves the matching progress map empty rather than failing.
		if (tag.m_128425_("mobKills", 10)) {
			CompoundTag mobKillsTag = tag.m_128469_("mobKills");
			for (String mobId : mobKillsTag.m_128431_()) {
				progress.mobKillProgress.put(new ResourceLocation(mobId), mobKillsTag.m_128451_(mobId));
			}
		}

		if (tag.m_128425_("items", 10)) {
			CompoundTag itemsTag = tag.m_128469_("items");
			for (String itemId : itemsTag.m_128431_()) {
				progress.itemProgress.put(new ResourceLocation(itemId), itemsTag.m_128451_(itemId));
			}
		}

		if (tag.m_128425_("startMobKills", 10)) {
			CompoundTag startMobKillsTag = tag.m_128469_("startMobKills");
			for (String mobId : startMobKillsTag.m_128431_()) {
				progress.startMobKillStats.put(new ResourceLocation(mobId), startMobKillsTag.m_128451_(mobId));
			}
		}

		if (tag.m_128425_("endMobKills", 10)) {
			CompoundTag endMobKillsTag = tag.m_128469_("endMobKills");
			for (String mobId : endMobKillsTag.m_128431_()) {
				progress.endMobKillStats.put(new ResourceLocation(mobId), endMobKillsTag.m_128451_(mobId));
			}
		}

		return progress;
	}

	/**
	 * Writes the layout players, then the UUID string, then "quests", then the quest id, then the
	 * progress fields. This is the same nesting the tag constructor walks.
	 */
	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		CompoundTag playersTag = new CompoundTag();

		for (Map.Entry<UUID, Map<String, QuestProgress>> playerEntry : playerQuestData.entrySet()) {
			CompoundTag playerTag = new CompoundTag();
			CompoundTag questsTag = new CompoundTag();

			for (Map.Entry<String, QuestProgress> questEntry : playerEntry.getValue().entrySet()) {
				questsTag.m_128365_(questEntry.getKey(), serializeQuestProgress(questEntry.getValue()));
			}

			playerTag.m_128365_("quests", questsTag);
			// UUID.toString produces the form that UUID.fromString parses back on load.
			playersTag.m_128365_(playerEntry.getKey().toString(), playerTag);
		}

		tag.m_128365_("players", playersTag);
		return tag;
	}

	/**
	 * All four counter maps are written even when empty, so a reload yields empty maps rather than
	 * missing ones.
	 */
	private CompoundTag serializeQuestProgress(QuestProgress progress) {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("questId", progress.questId);
		tag.m_128359_("playerId", progress.playerId.toString());
		tag.m_128359_("state", progress.state.name());
		tag.m_128347_("startEP", progress.startEP);
		tag.m_128347_("startAP", progress.startAP);
		tag.m_128347_("startMP", progress.startMP);
		tag.m_128347_("startMaxAura", progress.startMaxAura);
		tag.m_128347_("startMaxMP", progress.startMaxMP);
		tag.m_128356_("completedTimestamp", progress.completedTimestamp);
		tag.m_128356_("lastResetTimestamp", progress.lastResetTimestamp);

		CompoundTag mobKillsTag = new CompoundTag();
		for (Map.Entry<ResourceLocation, Integer> entry : progress.mobKillProgress.entrySet()) {
			mobKillsTag.m_128405_(entry.getKey().toString(), entry.getValue());
		}
		tag.m_128365_("mobKills", mobKillsTag);

		CompoundTag itemsTag = new CompoundTag();
		for (Map.Entry<ResourceLocation, Integer> entry : progress.itemProgress.entrySet()) {
			itemsTag.m_128405_(entry.getKey().toString(), entry.getValue());
		}
		tag.m_128365_("items", itemsTag);

		CompoundTag startMobKillsTag = new CompoundTag();
		for (Map.Entry<ResourceLocation, Integer> entry : progress.startMobKillStats.entrySet()) {
			startMobKillsTag.m_128405_(entry.getKey().toString(), entry.getValue());
		}
		tag.m_128365_("startMobKills", startMobKillsTag);

		CompoundTag endMobKillsTag = new CompoundTag();
		for (Map.Entry<ResourceLocation, Integer> entry : progress.endMobKillStats.entrySet()) {
			endMobKillsTag.m_128405_(entry.getKey().toString(), entry.getValue());
		}
		tag.m_128365_("endMobKills", endMobKillsTag);

		return tag;
	}

	/**
	 * Merges rather than replaces. Ids in questProgress overwrite stored ones, and stored ids
	 * absent from it are kept. For example, stored {a, b} merged with {b', c} gives {a, b', c}.
	 * Removing a quest therefore needs removePlayerQuests. The caller's QuestProgress objects are
	 * stored themselves, not copied.
	 */
	public synchronized void savePlayerQuests(UUID playerId, Map<String, QuestProgress> questProgress) {
		Map<String, QuestProgress> existingData = playerQuestData.getOrDefault(playerId, new HashMap<>());
		Map<String, QuestProgress> mergedData = new HashMap<>(existingData);
		mergedData.putAll(questProgress);
		playerQuestData.put(playerId, mergedData);
		m_77762_();
	}

	/**
	 * Each returned QuestProgress is a new object with its own copies of the four counter maps.
	 * Editing the result leaves stored data unchanged until it is passed back to savePlayerQuests.
	 * An unknown player gets a fresh empty map that is not stored.
	 */
	public synchronized Map<String, QuestProgress> loadPlayerQuests(UUID playerId) {
		Map<String, QuestProgress> playerQuests = playerQuestData.get(playerId);
		if (playerQuests == null) {
			return new HashMap<>();
		}

		Map<String, QuestProgress> copiedQuests = new HashMap<>();
		for (Map.Entry<String, QuestProgress> entry : playerQuests.entrySet()) {
			QuestProgress original = entry.getValue();
			QuestProgress copy = new QuestProgress(original.playerId, original.questId);
			copy.state = original.state;
			copy.startEP = original.startEP;
			copy.startAP = original.startAP;
			copy.startMP = original.startMP;
			copy.startMaxAura = original.startMaxAura;
			copy.startMaxMP = original.startMaxMP;
			copy.completedTimestamp = original.completedTimestamp;
			copy.lastResetTimestamp = original.lastResetTimestamp;
			copy.mobKillProgress.putAll(original.mobKillProgress);
			copy.itemProgress.putAll(original.itemProgress);
			copy.startMobKillStats.putAll(original.startMobKillStats);
			copy.endMobKillStats.putAll(original.endMobKillStats);
			copiedQuests.put(entry.getKey(), copy);
		}
		return copiedQuests;
	}

	/**
	 * Ids the player does not have are ignored. m_77762_ is called only if at least one id was
	 * actually removed.
	 */
	public void removePlayerQuests(UUID playerId, Set<String> questIds) {
		Map<String, QuestProgress> playerQuests = playerQuestData.get(playerId);
		if (playerQuests == null || playerQuests.isEmpty()) {
			return;
		}

		boolean removed = false;
		for (String questId : questIds) {
			if (playerQuests.remove(questId) != null) {
				removed = true;
			}
		}
		if (removed) {
			m_77762_();
		}
	}

	/**
	 * Builds from the copies returned by loadPlayerQuests, using the same per-quest layout as
	 * serializeQuestProgress. It also adds an "activeQuests" list of quest ids.
	 */
	public CompoundTag serializePlayerQuestsForSync(UUID playerId) {
		Map<String, QuestProgress> playerQuests = loadPlayerQuests(playerId);
		CompoundTag data = new CompoundTag();
		CompoundTag progressTag = new CompoundTag();
		Set<String> activeQuests = new HashSet<>();

		for (Map.Entry<String, QuestProgress> entry : playerQuests.entrySet()) {
			CompoundTag questTag = new CompoundTag();
			QuestProgress progress = entry.getValue();

			questTag.m_128359_("questId", progress.questId);
			questTag.m_128359_("playerId", progress.playerId.toString());
			questTag.m_128359_("state", progress.state.name());
			questTag.m_128347_("startEP", progress.startEP);
			questTag.m_128347_("startAP", progress.startAP);
			questTag.m_128347_("startMP", progress.startMP);
			questTag.m_128347_("startMaxAura", progress.startMaxAura);
			questTag.m_128347_("startMaxMP", progress.startMaxMP);
			questTag.m_128356_("completedTimestamp", progress.completedTimestamp);
			questTag.m_128356_("lastResetTimestamp", progress.lastResetTimestamp);

			CompoundTag mobKillsTag = new CompoundTag();
			for (Map.Entry<ResourceLocation, Integer> mobKill : progress.mobKillProgress.entrySet()) {
				mobKillsTag.m_128405_(mobKill.getKey().toString(), mobKill.getValue());
			}
			questTag.m_128365_("mobKills", mobKillsTag);

			CompoundTag itemsTag = new CompoundTag();
			for (Map.Entry<ResourceLocation, Integer> item : progress.itemProgress.entrySet()) {
				itemsTag.m_128405_(item.getKey().toString(), item.getValue());
			}
			questTag.m_128365_("items", itemsTag);

			CompoundTag startMobKillsTag = new CompoundTag();
			for (Map.Entry<ResourceLocation, Integer> mobKill : progress.startMobKillStats.entrySet()) {
				startMobKillsTag.m_128405_(mobKill.getKey().toString(), mobKill.getValue());
			}
			questTag.m_128365_("startMobKills", startMobKillsTag);

			CompoundTag endMobKillsTag = new CompoundTag();
			for (Map.Entry<ResourceLocation, Integer> mobKill : progress.endMobKillStats.entrySet()) {
				endMobKillsTag.m_128405_(mobKill.getKey().toString(), mobKill.getValue());
			}
			questTag.m_128365_("endMobKills", endMobKillsTag);

			progressTag.m_128365_(entry.getKey(), questTag);

			// Only IN_PROGRESS and READY_TO_CLAIM count as active. Every other state is sent in
			// "questProgress" but left out of "activeQuests".
			if (progress.state == QuestProgress.QuestState.IN_PROGRESS || progress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
				activeQuests.add(entry.getKey());
			}
		}

		data.m_128365_("questProgress", progressTag);

		// The ids come from a HashSet, so the list order is unspecified.
		ListTag activeQuestsTag = new ListTag();
		for (String questId : activeQuests) {
			activeQuestsTag.add(StringTag.m_129297_(questId));
		}
		data.m_128365_("activeQuests", activeQuestsTag);

		return data;
	}

	/**
	 * Players with no quest in the "Prestige" category are omitted, and quest ids unknown to
	 * QuestManager are skipped. The values are the stored objects, not copies.
	 */
	public Map<UUID, Map<String, QuestProgress>> getPrestigeData() {
		Map<UUID, Map<String, QuestProgress>> prestigeData = new HashMap<>();

		for (Map.Entry<UUID, Map<String, QuestProgress>> playerEntry : playerQuestData.entrySet()) {
			Map<String, QuestProgress> prestigeQuests = new HashMap<>();

			for (Map.Entry<String, QuestProgress> questEntry : playerEntry.getValue().entrySet()) {
				Quest quest = QuestManager.getQuest(questEntry.getKey());
				if (quest != null && "Prestige".equals(quest.category)) {
					prestigeQuests.put(questEntry.getKey(), questEntry.getValue());
				}
			}

			if (!prestigeQuests.isEmpty()) {
				prestigeData.put(playerEntry.getKey(), prestigeQuests);
			}
		}

		return prestigeData;
	}

	// Resets happen at 06:00 UTC: daily, on Sunday weekly, and on the 1st of the month monthly.
	public boolean shouldResetQuest(Quest quest, QuestProgress progress) {
		// Timestamps are epoch seconds, which is why the clock is divided by 1000 and read with
		// Instant.ofEpochSecond.
		if (quest == null || progress == null) {
			return false;
		}

		long currentTime = System.currentTimeMillis() / 1000;
		ZonedDateTime now = ZonedDateTime.ofInstant(Instant.ofEpochSecond(currentTime), ZoneOffset.UTC);
		// The baseline is the last reset time if one is set, otherwise the completion time. If
		// both are 0, the quest never resets by time.
		long lastResetTime = progress.lastResetTimestamp > 0 ? progress.lastResetTimestamp : progress.completedTimestamp;
		if (lastResetTime == 0) {
			return false;
		}
		ZonedDateTime lastReset = ZonedDateTime.ofInstant(Instant.ofEpochSecond(lastResetTime), ZoneOffset.UTC);

		switch (quest.category) {
			case "Daily" -> {
				// The candidate is 06:00 UTC on the baseline's date, pushed a day later if the
				// baseline is at or after it. A baseline of 03:00 gives 06:00 the same day. A
				// baseline of 10:00 gives 06:00 the next day.
				ZonedDateTime nextReset = lastReset.toLocalDate().atStartOfDay(ZoneOffset.UTC).plusHours(6);
				if (nextReset.isBefore(lastReset) || nextReset.equals(lastReset)) {
					nextReset = nextReset.plusDays(1);
				}
				return now.isAfter(nextReset) || now.isEqual(nextReset);
			}
			case "Weekly" -> {
				// With ISO Monday-first weeks, with(SUNDAY) moves to the Sunday ending the
				// baseline's week. A Wednesday baseline therefore maps to the following Sunday,
				// and a Sunday baseline stays put. If that Sunday's 06:00 is at or before the
				// baseline, a week is added.
				ZonedDateTime nextReset = lastReset.toLocalDate().with(DayOfWeek.SUNDAY).atStartOfDay(ZoneOffset.UTC).plusHours(6);
				if (nextReset.isBefore(lastReset) || nextReset.equals(lastReset)) {
					nextReset = nextReset.plusWeeks(1);
				}
				return now.isAfter(nextReset) || now.isEqual(nextReset);
			}
			case "Monthly" -> {
				// The candidate is 06:00 on the 1st of the baseline's month. A baseline at 04:00
				// on the 1st resets at 06:00 that day, while any later baseline waits for the 1st
				// of the next month.
				ZonedDateTime nextReset = lastReset.toLocalDate().withDayOfMonth(1).atStartOfDay(ZoneOffset.UTC).plusHours(6);
				if (nextReset.isBefore(lastReset) || nextReset.equals(lastReset)) {
					nextReset = nextReset.plusMonths(1);
				}
				return now.isAfter(nextReset) || now.isEqual(nextReset);
			}
			// One Time and Prestige quests, and any category not listed, never reset by time.
			case "One Time", "Prestige" -> {
				return false;
			}
			default -> {
				return false;
			}
		}
	}

	/**
	 * Resets every stored quest in the given category regardless of its state or timing. Each
	 * reset progress gets lastResetTimestamp set to now, which becomes the baseline for later
	 * shouldResetQuest checks. m_77762_ is called even when nothing matched, and each player in
	 * the server's list is then sent fresh data via QuestManager.syncQuestData.
	 */
	public void forceResetCategory(String category, MinecraftServer server) {
		for (Map<String, QuestProgress> questMap : playerQuestData.values()) {
			// Iterates over a snapshot set of the entries. The values are still the stored
			// QuestProgress objects, so the changes below land in the saved data.
			Iterator<Map.Entry<String, QuestProgress>> iterator = new HashSet<>(questMap.entrySet()).iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, QuestProgress> entry = iterator.next();
				Quest quest = QuestManager.getQuest(entry.getKey());

				// The category must match exactly, including case. Quest ids unknown to
				// QuestManager are skipped.
				if (quest != null && quest.category.equals(category)) {
					QuestProgress progress = entry.getValue();
					progress.state = QuestProgress.QuestState.NOT_TAKEN;
					progress.mobKillProgress.clear();
					progress.itemProgress.clear();
					progress.startMobKillStats.clear();
					progress.endMobKillStats.clear();
					progress.completedTimestamp = 0;
					// Here each entry reads the clock separately, while checkAndResetQuests stamps
					// its whole pass with one time.
					progress.lastResetTimestamp = System.currentTimeMillis() / 1000;
				}
			}
		}

		m_77762_();

		if (server != null) {
			for (ServerPlayer player : server.m_6846_().m_11314_()) {
				QuestManager.syncQuestData(player);
			}
		}
	}

	/**
	 * Applies shouldResetQuest to every stored quest, clearing progress and counters in place.
	 * Unlike forceResetCategory, this method sends nothing to players.
	 */
	public void checkAndResetQuests() {
		long currentTime = System.currentTimeMillis() / 1000;
		boolean dirty = false;

		for (Map<String, QuestProgress> questMap : playerQuestData.values()) {
			for (Map.Entry<String, QuestProgress> entry : questMap.entrySet()) {
				Quest quest = QuestManager.getQuest(entry.getKey());
				if (quest != null && shouldResetQuest(quest, entry.getValue())) {
					QuestProgress progress = entry.getValue();
					progress.state = QuestProgress.QuestState.NOT_TAKEN;
					progress.mobKillProgress.clear();
					progress.itemProgress.clear();
					progress.startMobKillStats.clear();
					progress.endMobKillStats.clear();
					progress.completedTimestamp = 0;
					// This reset becomes the new baseline. For example, a Daily reset at 06:00:05
					// has a same-day 06:00 candidate that is earlier, so the next reset falls at
					// 06:00 the following day.
					progress.lastResetTimestamp = currentTime;
					dirty = true;
				}
			}
		}

		// m_77762_ is called only if at least one quest was reset in this pass.
		if (dirty) {
			m_77762_();
		}
	}
}
