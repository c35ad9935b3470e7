package com.renravia.tensurajs.quest;

import com.github.manasmods.tensura.capability.ep.TensuraEPCapability;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.bindings.TensuraSkillsBinding;
import com.renravia.tensurajs.capability.quest.IQuestCapability;
import com.renravia.tensurajs.capability.quest.QuestCapabilities;
import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.renravia.tensurajs.network.server2client.QuestDefinitionSyncPacket;
import com.renravia.tensurajs.network.server2client.QuestSyncPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class QuestManager {
    /**
     * Keyed by questId. The first registration of an id wins, and later ones are rejected, not
     * replaced.
     */
    private static final Map<String, Quest> registeredQuests = new ConcurrentHashMap<>();
    
    public static void registerQuest(Quest quest) {
        if (quest == null || quest.questId == null || quest.questId.isEmpty()) {
            System.err.println("[TensuraJS] Cannot register quest: questId is required");
            return;
        }
        
        if (registeredQuests.containsKey(quest.questId)) {
            System.err.println("[TensuraJS] Quest already registered: " + quest.questId);
            return;
        }
        
        registeredQuests.put(quest.questId, quest);
        System.out.println("[TensuraJS] Registered quest: " + quest.questId + " (" + quest.category + ")");
        
        // Sync quest definitions to all connected players
        syncQuestDefinitionsToAllPlayers();
    }
    
    /**
     * Returns a live view of the map, so quests registered later appear in it.
     */
    public static Collection<Quest> getAllQuests() {
        return registeredQuests.values();
    }
    
    public static Quest getQuest(String questId) {
        return registeredQuests.get(questId);
    }
    
    public static List<Quest> getQuestsForCategory(String category) {
        List<Quest> result = new ArrayList<>();
        for (Quest quest : registeredQuests.values()) {
            // The category match is exact and case-sensitive. This class uses "Prestige", "Daily",
            // "Weekly" and "Monthly" as literal names.
            if (quest.category.equals(category)) {
                result.add(quest);
            }
        }
        return result;
    }

    /**
     * Get the number of completed (CLAIMED) prestige quests for a player
     * This counts quests that have been claimed, which indicates prestige reset completion
     */
    public static int getCompletedPrestigeQuestCount(Player player) {
        // Counts only CLAIMED quests in the "Prestige" category; READY_TO_CLAIM ones do not count.
        // A player that is not a ServerPlayer always gets 0.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return 0;
        }
        if (serverPlayer.m_20194_() == null || serverPlayer.m_20194_().m_129783_() == null) {
            return 0;
        }

        QuestSaveData saveData = QuestSaveData.get(serverPlayer.m_20194_().m_129783_());
        Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());

        // Get all prestige quests
        List<Quest> prestigeQuests = getQuestsForCategory("Prestige");

        // Count completed prestige quests
        int completedCount = 0;
        for (Quest quest : prestigeQuests) {
            QuestProgress progress = playerQuests.get(quest.questId);
            if (progress != null && progress.state == QuestProgress.QuestState.CLAIMED) {
                completedCount++;
            }
        }

        return completedCount;
    }

    /**
     * Reset all prestige quest data for a specific player
     * This removes all quest progress for quests in the Prestige category
     */
    public static void resetPlayerPrestigeQuests(ServerPlayer player) {
        if (player.m_20194_() == null || player.m_20194_().m_129783_() == null) {
            return;
        }

        QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
        UUID playerId = player.m_20148_();

        // Get all prestige quests
        List<Quest> prestigeQuests = getQuestsForCategory("Prestige");
        // With no Prestige quests nothing is removed and no sync is sent. Otherwise the entries
        // are removed from SavedData entirely rather than set to NOT_TAKEN.
        if (prestigeQuests.isEmpty()) {
            return;
        }

        // Collect quest IDs to remove
        Set<String> questIdsToRemove = new HashSet<>();
        for (Quest quest : prestigeQuests) {
            questIdsToRemove.add(quest.questId);
        }

        // Remove all prestige quest progress for this player
        saveData.removePlayerQuests(playerId, questIdsToRemove);

        // Sync quest data to client
        syncQuestData(player);

        System.out.println("[TensuraJS] Reset prestige quest data for player " + playerId);
    }
    
    public static List<Quest> getAvailableQuests(Player player, String category) {
        // Filter by category and check if player meets unlock requirements
        List<Quest> available = new ArrayList<>();
        // Only the category and unlockEP are checked, so quests already taken or claimed are still
        // returned. An unlockEP of 0 or less never locks, and EP equal to it unlocks.
        double playerEP = TensuraEPCapability.getEP(player);
        
        for (Quest quest : registeredQuests.values()) {
            if (!quest.category.equals(category)) {
                continue;
            }
            
            // Check unlock EP requirement
            if (quest.requirements.unlockEP > 0 && playerEP < quest.requirements.unlockEP) {
                continue; // Quest is locked
            }
            
            available.add(quest);
        }
        
        return available;
    }
    
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only deaths whose source entity is a ServerPlayer are tracked.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer serverPlayer)) {
            return;
        }
        
        ResourceLocation killed = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if (killed == null) {
            return;
        }

        if (serverPlayer.m_20194_() == null || serverPlayer.m_20194_().m_129783_() == null) {
            return;
        }

        QuestSaveData saveData = QuestSaveData.get(serverPlayer.m_20194_().m_129783_());
        Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(serverPlayer.m_20148_());
        ServerStatsCounter stats = serverPlayer.m_8951_();
        
        // Get entity type from registry
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(killed);
        if (entityType == null) {
            return;
        }
        
        // Get mob kill count from stats
        int newStatKillCount = stats.m_13015_(Stats.f_12986_.m_12902_(entityType));
        
        // Find active quests
        Set<String> activeQuestsToUpdate = new HashSet<>();
        for (Map.Entry<String, QuestProgress> entry : playerQuests.entrySet()) {
            QuestProgress progress = entry.getValue();
            if (progress.state == QuestProgress.QuestState.IN_PROGRESS || 
                progress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
                activeQuestsToUpdate.add(entry.getKey());
            }
        }
        
        // Update progress for active quests - only quests that actually require this mob
        boolean anyUpdated = false;
        for (String questId : activeQuestsToUpdate) {
            Quest quest = getQuest(questId);
            if (quest == null) continue;
            
            // Check if this quest requires the killed mob type
            if (!quest.requirements.mobKills.containsKey(killed)) continue;
            
            QuestProgress progress = playerQuests.get(questId);
            // The active set also holds READY_TO_CLAIM quests, but only IN_PROGRESS ones are
            // recalculated, so a finished quest stops tracking kills.
            if (progress == null || progress.state != QuestProgress.QuestState.IN_PROGRESS) continue;
            
            // Set start stat if not already set (baseline when quest was taken)
            if (!progress.startMobKillStats.containsKey(killed)) {
                // A missing baseline is taken from the current stat, so kills before this first
                // observation never count. takeQuest leaves the baseline out when the mob type was
                // not in the registry at that time.
                progress.startMobKillStats.put(killed, newStatKillCount);
            }
            
            // Update end stat to current (this is the time machine - tracks stat at current moment)
            progress.endMobKillStats.put(killed, newStatKillCount);
            
            // Calculate progress based on stat difference (current - start)
            // This ensures the time machine only tracks deaths since quest was taken
            int statKills = Math.max(0, newStatKillCount - progress.startMobKillStats.getOrDefault(killed, 0));
            
            // Cap the progress at the required amount
            int requiredKills = quest.requirements.mobKills.get(killed);
            // Progress is the kill stat minus the baseline, floored at 0 and capped at the
            // requirement. Example: baseline 10, stat now 13 and required 5 give 3; at 17 they
            // give 5. A stat below the baseline yields 0.
            int cappedProgress = Math.min(statKills, requiredKills);
            
            // Ensure progress is not negative (shouldn't happen, but safety check)
            if (cappedProgress < 0) {
                cappedProgress = 0;
            }
            
            // Update the progress (replace, don't increment - the stat IS the progress)
            progress.mobKillProgress.put(killed, cappedProgress);
            
            // Check if quest should be marked as ready to claim
            // Use stat-difference-based completion check
            checkQuestCompletion(serverPlayer, quest, progress);
            
            anyUpdated = true;
        }
        
        // Save once per death event (not per quest) and sync once
        if (anyUpdated) {
            // This writes back the whole loaded map in one save, including progress objects that
            // checkQuestCompletion already stored through setQuestProgress during the loop.
            saveData.savePlayerQuests(serverPlayer.m_20148_(), playerQuests);
            syncQuestData(serverPlayer); // Sync to client for real-time updates (only if something changed)
        }
    }
    
    public static void checkQuestCompletion(Player player, Quest quest, QuestProgress progress) {
        // Only IN_PROGRESS quests are evaluated. Groups are checked in a fixed order: mob kills,
        // items, skills, EP, EP gain, max aura, aura gain, max magicules, magicule gain. The first
        // unmet group ends the check. Every exit still stores progress through updateQuestState,
        // which syncs only on a state change. Numeric thresholds are met at equality, and EP or
        // stat thresholds of 0 or less are skipped.
        if (progress.state != QuestProgress.QuestState.IN_PROGRESS) {
            return;
        }
        
        boolean allComplete = true;
        
        // Check mob kills (based on stat differences - time machine)
        for (Map.Entry<ResourceLocation, Integer> entry : quest.requirements.mobKills.entrySet()) {
            ResourceLocation mobType = entry.getKey();
            int required = entry.getValue();
            int current = progress.mobKillProgress.getOrDefault(mobType, 0);
            
            if (current < required) {
                allComplete = false;
                break;
            }
        }
        
        if (!allComplete) {
            updateQuestState(player, quest, progress);
            return;
        }
        
        // Check items
        for (Map.Entry<ResourceLocation, Integer> entry : quest.requirements.items.entrySet()) {
            ResourceLocation itemId = entry.getKey();
            int required = entry.getValue();
            int submitted = progress.itemProgress.getOrDefault(itemId, 0);
            
            if (submitted < required) {
                allComplete = false;
                break;
            }
        }
        
        if (!allComplete) {
            updateQuestState(player, quest, progress);
            return;
        }
        
        // Check required skills
        for (ResourceLocation skillId : quest.requirements.requireSkills.keySet()) {
            // Only the keys of requireSkills matter here. The boolean value is used at claim time
            // to decide whether the skill is revoked.
            if (!TensuraSkillsBinding.hasSkill(player, skillId.toString())) {
                allComplete = false;
                break;
            }
        }
        
        if (!allComplete) {
            updateQuestState(player, quest, progress);
            return;
        }
        
        // Check EP requirement
        if (quest.requirements.requireEP > 0) {
            double currentEP = TensuraEPCapability.getEP(player);
            if (currentEP < quest.requirements.requireEP) {
                allComplete = false;
            }
        }
        if (!allComplete) {
            updateQuestState(player, quest, progress);
            return;
        }
        
        // Check EP gain requirement (time machine: current EP - startEP)
        if (quest.requirements.requireEPGain > 0) {
            double currentEP = TensuraEPCapability.getEP(player);
            // EP gain is measured from the startEP snapshot, which is never lowered, so a drop in
            // EP must be regained before any gain counts. Example: startEP 1000, EP falls to 800
            // and then rises to 1300, giving a gain of 300.
            double epGain = currentEP - progress.startEP;
            epGain = Math.max(0.0, epGain); // Ensure non-negative
            if (epGain < quest.requirements.requireEPGain) {
                allComplete = false;
            }
        }
        if (!allComplete) {
            updateQuestState(player, quest, progress);
            return;
        }
        
        // Check Max Aura requirement
        if (quest.requirements.requireMaxAura > 0) {
            double currentMaxAura = TensuraPlayerBinding.getMaxAura(player);
            if (currentMaxAura < quest.requirements.requireMaxAura) {
                allComplete = false;
            }
        }
        if (!allComplete) {
            updateQuestState(player, quest, progress);
            return;
        }
        
        // Check Max Aura gain requirement (time machine: current max aura - startMaxAura)
        if (quest.requirements.requireMaxAuraGain > 0) {
            double currentMaxAura = TensuraPlayerBinding.getMaxAura(player);
            // Unlike EP, the aura baseline follows decreases, and the lowered value is stored with
            // the progress on the next updateQuestState. Example: startMaxAura 200 drops to 150,
            // which becomes the new baseline, so a later 260 counts as a gain of 110.
            if (currentMaxAura < progress.startMaxAura) {
                // If max aura decreased, track from the new lower point
                progress.startMaxAura = currentMaxAura;
            }
            double maxAuraGain = currentMaxAura - progress.startMaxAura;
            maxAuraGain = Math.max(0.0, maxAuraGain); // Ensure non-negative
            if (maxAuraGain < quest.requirements.requireMaxAuraGain) {
                allComplete = false;
            }
        }
        if (!allComplete) {
            updateQuestState(player, quest, progress);
            return;
        }
        
        // Max Magicules requirement
        if (quest.requirements.requireMaxMP > 0) {
            double currentMaxMP = TensuraPlayerBinding.getMaxMagicule(player);
            if (currentMaxMP < quest.requirements.requireMaxMP) {
                allComplete = false;
            }
        }
        if (!allComplete) {
            updateQuestState(player, quest, progress);
            return;
        }
        
        // Check Max Magicule gain requirement (time machine: current max magicules - startMaxMP)
        if (quest.requirements.requireMaxMPGain > 0) {
            double currentMaxMP = TensuraPlayerBinding.getMaxMagicule(player);
            // Same lowering rule as for max aura. Example: startMaxMP 500 drops to 400, so a later
            // 450 counts as a gain of 50.
            if (currentMaxMP < progress.startMaxMP) {
                // If max magicules decreased, track from the new lower point
                progress.startMaxMP = currentMaxMP;
            }
            double maxMPGain = currentMaxMP - progress.startMaxMP;
            maxMPGain = Math.max(0.0, maxMPGain); // Ensure non-negative
            if (maxMPGain < quest.requirements.requireMaxMPGain) {
                allComplete = false;
            }
        }
        
        if (allComplete) {
            // Reached only when every group passed. The state changes before the store, so
            // updateQuestState sees the change and syncs.
            progress.state = QuestProgress.QuestState.READY_TO_CLAIM;
            // Update state and sync (server-side save)
            updateQuestState(player, quest, progress);
        }
    }
    
    /**
     * Load quest data from SavedData into the capability
     * Called on player login, datapack reload, and server reload
     */
    private static void loadQuestDataIntoCapability(ServerPlayer player, Map<String, QuestProgress> playerQuests) {
        // Only adds or overwrites entries in the capability; quests absent from SavedData stay
        // there. Does nothing when the capability is absent.
        IQuestCapability cap = QuestCapabilities.getCapabilityOrNull(player);
        if (cap != null) {
            for (Map.Entry<String, QuestProgress> entry : playerQuests.entrySet()) {
                cap.setQuestProgress(entry.getKey(), entry.getValue());
                // Rebuild active quests set
                if (entry.getValue().state == QuestProgress.QuestState.IN_PROGRESS ||
                    entry.getValue().state == QuestProgress.QuestState.READY_TO_CLAIM) {
                    cap.addActiveQuest(entry.getKey());
                }
                System.out.println("[TensuraJS] Loaded quest into capability: " + entry.getKey() + " (state: " + entry.getValue().state + ")");
            }
        }
    }
    
    private static QuestProgress getQuestProgress(ServerPlayer player, String questId) {
        if (player.m_20194_() == null || player.m_20194_().m_129783_() == null) {
            return null;
        }
        
        QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
        Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());
        return playerQuests.get(questId);
    }
    
    /**
     * Writes SavedData first, then the capability, each with its own new copy. Later changes to
     * the caller's progress are therefore not stored until this is called again. A null progress
     * removes the quest from both. A new field on QuestProgress must be added to both copy blocks,
     * or it is lost on every store.
     */
    private static void setQuestProgress(ServerPlayer player, String questId, QuestProgress progress) {
        if (player.m_20194_() == null || player.m_20194_().m_129783_() == null) {
            return;
        }
        
        QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
        Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());
        
        // Update SavedData first
        if (progress == null) {
            playerQuests.remove(questId);
        } else {
            // Create a copy to ensure data persistence
            QuestProgress progressCopy = new QuestProgress(progress.playerId, progress.questId);
            progressCopy.state = progress.state;
            progressCopy.startEP = progress.startEP;
            progressCopy.startAP = progress.startAP;
            progressCopy.startMP = progress.startMP;
            progressCopy.startMaxAura = progress.startMaxAura;
            progressCopy.startMaxMP = progress.startMaxMP;
            progressCopy.completedTimestamp = progress.completedTimestamp;
            progressCopy.lastResetTimestamp = progress.lastResetTimestamp;
            progressCopy.mobKillProgress.putAll(progress.mobKillProgress);
            progressCopy.itemProgress.putAll(progress.itemProgress);
            progressCopy.startMobKillStats.putAll(progress.startMobKillStats);
            progressCopy.endMobKillStats.putAll(progress.endMobKillStats);
            
            playerQuests.put(questId, progressCopy);
        }
        
        saveData.savePlayerQuests(player.m_20148_(), playerQuests);
        
        // Also update capability
        IQuestCapability cap = QuestCapabilities.getCapabilityOrNull(player);
        if (cap != null) {
            if (progress == null) {
                cap.setQuestProgress(questId, null);
                cap.removeActiveQuest(questId);
            } else {
                QuestProgress progressCopy = new QuestProgress(progress.playerId, progress.questId);
                progressCopy.state = progress.state;
                progressCopy.startEP = progress.startEP;
                progressCopy.startAP = progress.startAP;
                progressCopy.startMP = progress.startMP;
                progressCopy.startMaxAura = progress.startMaxAura;
                progressCopy.startMaxMP = progress.startMaxMP;
                progressCopy.completedTimestamp = progress.completedTimestamp;
                progressCopy.lastResetTimestamp = progress.lastResetTimestamp;
                progressCopy.mobKillProgress.putAll(progress.mobKillProgress);
                progressCopy.itemProgress.putAll(progress.itemProgress);
                progressCopy.startMobKillStats.putAll(progress.startMobKillStats);
                progressCopy.endMobKillStats.putAll(progress.endMobKillStats);
                
                cap.setQuestProgress(questId, progressCopy);
                
                // Rebuild active quests set
                if (progress.state == QuestProgress.QuestState.IN_PROGRESS ||
                    progress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
                    cap.addActiveQuest(questId);
                } else {
                    cap.removeActiveQuest(questId);
                }
            }
        }
    }
    
    private static Set<String> getActiveQuestIds(ServerPlayer player) {
        if (player.m_20194_() == null || player.m_20194_().m_129783_() == null) {
            return new HashSet<>();
        }
        
        QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
        Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());
        
        Set<String> activeIds = new HashSet<>();
        for (Map.Entry<String, QuestProgress> entry : playerQuests.entrySet()) {
            if (entry.getValue().state == QuestProgress.QuestState.IN_PROGRESS ||
                entry.getValue().state == QuestProgress.QuestState.READY_TO_CLAIM) {
                activeIds.add(entry.getKey());
            }
        }
        
        return activeIds;
    }
    
    /**
     * Reads the stored state before overwriting it, so the client is synced only when the state
     * changes. Progress counts alone do not trigger a sync here.
     */
    private static void updateQuestState(Player player, Quest quest, QuestProgress progress) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        
        // Check if state actually changed before syncing
        QuestProgress existing = getQuestProgress(serverPlayer, quest.questId);
        QuestProgress.QuestState oldState = existing != null ? existing.state : null;
        
        setQuestProgress(serverPlayer, quest.questId, progress);
        
        // Sync to client for real-time updates (only if state changed)
        if (oldState != progress.state) {
            syncQuestData(serverPlayer);
        }
    }
    
    /**
     * Helper to update quest state and always sync (for explicit user actions)
     */
    private static void updateQuestStateForceSync(Player player, Quest quest, QuestProgress progress) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        
        setQuestProgress(serverPlayer, quest.questId, progress);
        
        // Always sync for explicit user actions
        syncQuestData(serverPlayer);
    }
    
    // ========== Quest Management Methods ==========
    
    /**
     * Take a quest - start tracking it
     */
    public static boolean takeQuest(Player player, String questId) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            System.err.println("[TensuraJS] takeQuest called with non-ServerPlayer: " + player);
            return false;
        }
        
        Quest quest = getQuest(questId);
        if (quest == null) {
            System.err.println("[TensuraJS] Quest not found: " + questId);
            serverPlayer.m_213846_(Component.m_237113_("§cError: Quest not found: " + questId));
            return false;
        }
        
        QuestProgress existing = getQuestProgress(serverPlayer, questId);
        // A quest can be taken only when it has no entry, or an entry left as NOT_TAKEN by
        // resetQuest. resetPlayerPrestigeQuests deletes entries outright, which also allows taking
        // again.
        if (existing != null && existing.state != QuestProgress.QuestState.NOT_TAKEN) {
            System.out.println("[TensuraJS] Quest already taken: " + questId + " (state: " + existing.state + ")");
            serverPlayer.m_213846_(Component.m_237113_("§cThis quest is already " + 
                (existing.state == QuestProgress.QuestState.IN_PROGRESS ? "in progress" :
                 existing.state == QuestProgress.QuestState.READY_TO_CLAIM ? "ready to claim" :
                 existing.state == QuestProgress.QuestState.CLAIMED ? "claimed" : "taken")));
            return false;
        }
        
        // Create new progress
        QuestProgress progress = new QuestProgress(player.m_20148_(), questId);
        progress.state = QuestProgress.QuestState.IN_PROGRESS;
        
        // Snapshot player state at quest start ("Time Machine" starting position)
        progress.startEP = TensuraEPCapability.getEP(player);
        // These snapshots are the baselines for the gain requirements. Any positive gain
        // requirement therefore cannot be met at the moment the quest is taken.
        progress.startAP = TensuraPlayerBinding.getCurrentAura(player);
        progress.startMP = TensuraPlayerBinding.getCurrentMagicule(player);
        progress.startMaxAura = TensuraPlayerBinding.getMaxAura(player);
        progress.startMaxMP = TensuraPlayerBinding.getMaxMagicule(player);
        
        // Snapshot mob kill stats (cumulative totals at start)
        ServerStatsCounter stats = serverPlayer.m_8951_();
        for (ResourceLocation mobId : quest.requirements.mobKills.keySet()) {
            EntityType<?> entityType = 
                ForgeRegistries.ENTITY_TYPES.getValue(mobId);
            // Mob types not in the registry get no baseline here. The first stat read after they
            // resolve becomes their baseline.
            if (entityType != null) {
                int killCount = stats.m_13015_(Stats.f_12986_.m_12902_(entityType));
                progress.startMobKillStats.put(mobId, killCount); // Starting total
                progress.endMobKillStats.put(mobId, killCount);   // Start tracking from here
            }
        }
        
        // Stored before the completion check, so updateQuestState finds IN_PROGRESS and syncs if
        // the quest is already complete. That happens when the quest has no requirements, or only
        // absolute ones the player already meets.
        setQuestProgress(serverPlayer, questId, progress);
        
        // Initialize progress for quests that are already complete (edge case)
        checkQuestCompletion(player, quest, progress);
        
        // Always sync when taking a quest (explicit user action)
        syncQuestData(serverPlayer);
        
        System.out.println("[TensuraJS] Quest taken successfully: " + questId + " by " + serverPlayer.m_7755_().getString());
        serverPlayer.m_213846_(Component.m_237113_("§aQuest taken: " + quest.title));
        return true;
    }
    
    /**
     * Submit items for a quest
     */
    public static boolean submitItems(Player player, String questId, ItemStack stack) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        
        Quest quest = getQuest(questId);
        if (quest == null) {
            return false;
        }
        
        QuestProgress progress = getQuestProgress(serverPlayer, questId);
        if (progress == null || progress.state != QuestProgress.QuestState.IN_PROGRESS) {
            return false;
        }
        
        if (stack.m_41619_()) {
            return false;
        }
        
        // Matching is by item id only; any other data on the stack is ignored.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId == null) {
            return false;
        }
        
        if (!quest.requirements.items.containsKey(itemId)) {
            return false; // Item not required for this quest
        }
        
        int required = quest.requirements.items.get(itemId);
        int currentProgress = progress.itemProgress.getOrDefault(itemId, 0);
        
        // If already complete, don't allow more submission
        if (currentProgress >= required) {
            return false;
        }
        
        int needed = required - currentProgress;
        
        // If consume_items is false, just check if player has enough (don't consume)
        if (!quest.requirements.consumeItems) {
            // Without consumption, the single stack passed in must hold at least the remaining
            // amount. The count is then set to the full requirement at once, and nothing is
            // recorded for a smaller stack. Example: required 16 with none submitted, a stack of
            // 10 fails.
            int playerHas = stack.m_41613_();
            if (playerHas < needed) {
                return false; // Not enough items
            }
            // Track virtual submission without consuming
            progress.itemProgress.put(itemId, required); // Mark as complete
        } else {
            // consume_items is true, actually consume items
            int toConsume = Math.min(stack.m_41613_(), needed);
            // With consumption, partial submissions accumulate and the passed stack is shrunk in
            // place. Example: required 16 with 10 submitted takes 6 from a stack of 64, reaching
            // 16; a stack of 4 gives up all 4, reaching 14.
            stack.m_41774_(toConsume);
            progress.itemProgress.put(itemId, currentProgress + toConsume);
        }
        
        // Stored before the completion check so the check sees the new item counts.
        setQuestProgress(serverPlayer, questId, progress);
        checkQuestCompletion(serverPlayer, quest, progress);
        syncQuestData(serverPlayer);
        
        return true;
    }
    
    /**
     * Claim quest rewards
     */
    public static boolean claimQuest(ServerPlayer player, String questId) {
        Quest quest = getQuest(questId);
        if (quest == null) {
            System.err.println("[TensuraJS] Quest not found for claim: " + questId);
            player.m_213846_(Component.m_237113_("§cError: Quest not found: " + questId));
            return false;
        }
        
        QuestProgress progress = getQuestProgress(player, questId);
        if (progress == null) {
            System.err.println("[TensuraJS] Quest progress not found for claim: " + questId);
            player.m_213846_(Component.m_237113_("§cError: Quest progress not found. Please try taking the quest again."));
            return false;
        }
        
        // Only READY_TO_CLAIM is accepted, and the requirements are not evaluated again here. A
        // player whose EP or stats dropped after reaching this state still gets the rewards.
        if (progress.state != QuestProgress.QuestState.READY_TO_CLAIM) {
            System.out.println("[TensuraJS] Cannot claim quest: " + questId + " (state: " + progress.state + ")");
            player.m_213846_(Component.m_237113_("§cCannot claim quest: " + 
                (progress.state == QuestProgress.QuestState.NOT_TAKEN ? "not taken yet" :
                 progress.state == QuestProgress.QuestState.IN_PROGRESS ? "still in progress" :
                 progress.state == QuestProgress.QuestState.CLAIMED ? "already claimed" : "not ready to claim") + "."));
            return false;
        }
        
        // Grant rewards
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return false;
        }
        
        // Grant skills
        for (ResourceLocation skillId : quest.rewards.skills) {
            TensuraSkillsBinding.grantSkill(player, skillId.toString());
        }
        
        // Add max stats (direct rewards for completing the quest)
        if (quest.rewards.maxAura > 0) {
            TensuraPlayerBinding.addMaxAura(player, quest.rewards.maxAura);
        }
        
        if (quest.rewards.maxMagicules > 0) {
            TensuraPlayerBinding.addMaxMagicule(player, quest.rewards.maxMagicules);
        }
        
        // EP reward is read but not granted
        double rewardEP = quest.rewards.EP;
        
        // Grant items
        for (Map.Entry<ResourceLocation, Integer> entry : quest.rewards.items.entrySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(entry.getKey());
            if (item != null) {
                ItemStack stack = 
                    new ItemStack(item, entry.getValue());
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
        }
        
        // Grant soul points
        if (quest.rewards.soulPoints > 0) {
            TensuraPlayerBinding.addSoulPoints(player, quest.rewards.soulPoints);
        }
        
        // Grant resetCounter (prestige reset)
        if (quest.rewards.resetCounter > 0) {
            TensuraPlayerBinding.setPrestige(player, TensuraPlayerBinding.getPrestige(player) + quest.rewards.resetCounter);
        }
        
        // Grant experience levels
        if (quest.rewards.expLevels > 0) {
            player.m_6749_(quest.rewards.expLevels);
        }
        
        // Execute commands
        for (String command : quest.rewards.commands) {
            // Skip if command is invalid
            if (command == null || command.isEmpty()) {
                continue;
            }
            
            // Replace player placeholder with player name
            String processedCommand = command.replace("<Completer>", player.m_7755_().getString())
                    .replace("@p", player.m_7755_().getString())
                    .replace("@s", player.m_7755_().getString());
            
            // Execute the command (add / if not present)
            final String finalCommand;
            // The placeholders "<Completer>", "@p" and "@s" have already been replaced by the
            // player's name wherever they appear in the text, not only as whole arguments. A slash
            // is added here and stripped again below, so the net effect is that a single leading
            // slash is optional.
            if (processedCommand.startsWith("/")) {
                finalCommand = processedCommand;
            } else {
                finalCommand = "/" + processedCommand;
            }
            
            // Each command runs with permission level 4 inside its own try. A throwing command is
            // logged, and the remaining commands and the rest of the claim still run. A result of
            // 0 is only logged.
            try {
                // Get command source stack with permission level 4 (op level) for quest rewards
                CommandSourceStack commandSource = 
                    server.m_129893_().m_81324_()
                        .m_81325_(4); // Permission level 4 (op level)
                
                // Remove leading / for dispatcher (commands should not have leading /)
                String commandToExecute = finalCommand.startsWith("/") ? finalCommand.substring(1) : finalCommand;
                
                // Execute the command using Minecraft's command dispatcher
                int result = server.m_129892_().m_230957_(commandSource, commandToExecute);
                
                if (result == 0) {
                    System.err.println("[TensuraJS] Warning: Quest reward command returned 0 (may have failed): " + finalCommand);
                } else {
                    System.out.println("[TensuraJS] Successfully executed quest reward command: " + finalCommand);
                }
            } catch (Exception e) {
                System.err.println("[TensuraJS] Error executing quest reward command: " + finalCommand);
                System.err.println("[TensuraJS] Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        // Consume EP requirement (if consume_EP is true)
        if (quest.requirements.consumeEP && quest.requirements.requireEP > 0) {
            // The cost is split evenly between current aura and magicule, and each side is clamped
            // at zero, so a short side is not made up from the other. Example: requireEP 1000 with
            // aura 300 and magicule 900 leaves aura 0 and magicule 400, removing 800 rather than
            // 1000.
            double epToConsume = quest.requirements.requireEP;
            double halfEP = epToConsume / 2.0;
            
            // Consume half from aura and half from magicule
            double currentAura = TensuraPlayerBinding.getCurrentAura(player);
            double currentMagicule = TensuraPlayerBinding.getCurrentMagicule(player);
            
            // Ensure we don't go negative
            double newAura = Math.max(0.0, currentAura - halfEP);
            double newMagicule = Math.max(0.0, currentMagicule - halfEP);
            
            TensuraPlayerBinding.setAura(player, newAura);
            TensuraPlayerBinding.setMagicule(player, newMagicule);
        }
        
        // Consume EP gained during quest (if consume_EP_Gain is true)
        if (quest.requirements.consumeEPGain && quest.requirements.requireEPGain > 0) {
            // This runs after the requireEP cost above and after the rewards, so the EP read here
            // already reflects both. The amount removed is the smaller of the gain since taking
            // and requireEPGain, split in halves. Example: startEP 1000, current 1600 and
            // requireEPGain 400 remove 200 from aura and 200 from magicule.
            double currentEP = TensuraEPCapability.getEP(player);
            double epGained = Math.max(0.0, currentEP - progress.startEP);
            double epToConsume = Math.min(epGained, quest.requirements.requireEPGain);
            
            double halfEP = epToConsume / 2.0;
            
            // Consume half from aura and half from magicule
            double currentAura = TensuraPlayerBinding.getCurrentAura(player);
            double currentMagicule = TensuraPlayerBinding.getCurrentMagicule(player);
            
            // Ensure we don't go negative
            double newAura = Math.max(0.0, currentAura - halfEP);
            double newMagicule = Math.max(0.0, currentMagicule - halfEP);
            
            TensuraPlayerBinding.setAura(player, newAura);
            TensuraPlayerBinding.setMagicule(player, newMagicule);
        }
        
        // Remove required skills (if true in requireSkills or requireSkillsMastered)
        for (Map.Entry<ResourceLocation, Boolean> entry : quest.requirements.requireSkills.entrySet()) {
            // Revocation runs after reward skills are granted, so a skill that is both a reward
            // and a required skill marked true ends up removed. Only entries mapped to true are
            // revoked; false keeps the skill.
            if (entry.getValue()) {
                TensuraSkillsBinding.revokeSkill(player, entry.getKey().toString());
            }
        }
        
        for (Map.Entry<ResourceLocation, Boolean> entry : quest.requirements.requireSkillsMastered.entrySet()) {
            if (entry.getValue()) {
                TensuraSkillsBinding.revokeSkill(player, entry.getKey().toString());
            }
        }
        
        // Update state
        progress.state = QuestProgress.QuestState.CLAIMED;
        // Daily, weekly and monthly quests reset from this time (epoch seconds) until their first reset.
        progress.completedTimestamp = System.currentTimeMillis() / 1000;
        // The state becomes CLAIMED only after every reward and cost above has been applied. This
        // is the state getCompletedPrestigeQuestCount counts. From now on takeQuest refuses the
        // quest until resetQuest or the prestige reset clears it.
        setQuestProgress(player, questId, progress);
        
        // Always sync when claiming quest (explicit user action)
        syncQuestData(player);
        
        System.out.println("[TensuraJS] Quest claimed successfully: " + questId + " by " + player.m_7755_().getString());
        player.m_213846_(Component.m_237113_("§aQuest rewards claimed: " + quest.title));
        return true;
    }
    
    // ========== Admin/Debug Methods ==========
    
    /**
     * Force a reset of the Daily quest category.
     */
    public static void forceResetDaily(MinecraftServer server) {
        // The category name must match the quests' category exactly.
        QuestSaveData.get(server.m_129783_()).forceResetCategory("Daily", server);
    }
    
    public static void forceResetWeekly(MinecraftServer server) {
        QuestSaveData.get(server.m_129783_()).forceResetCategory("Weekly", server);
    }
    
    public static void forceResetMonthly(MinecraftServer server) {
        QuestSaveData.get(server.m_129783_()).forceResetCategory("Monthly", server);
    }
    
    /**
     * Sets READY_TO_CLAIM from any state, including CLAIMED or no entry at all, so the quest can
     * be claimed again. Only mob and item counters are filled. Other requirements are not checked
     * here, and claimQuest does not check them either.
     */
    public static boolean completeQuest(ServerPlayer player, String questId) {
        Quest quest = getQuest(questId);
        if (quest == null) {
            return false;
        }
        
        QuestProgress progress = getQuestProgress(player, questId);
        if (progress == null) {
            progress = new QuestProgress(player.m_20148_(), questId);
        }
        
        // Set all requirements to max
        for (ResourceLocation mobId : quest.requirements.mobKills.keySet()) {
            progress.mobKillProgress.put(mobId, quest.requirements.mobKills.get(mobId));
        }
        
        for (ResourceLocation itemId : quest.requirements.items.keySet()) {
            progress.itemProgress.put(itemId, quest.requirements.items.get(itemId));
        }
        
        progress.state = QuestProgress.QuestState.READY_TO_CLAIM;
        setQuestProgress(player, questId, progress);
        
        // Always sync when admin completes quest (explicit admin action)
        syncQuestData(player);
        return true;
    }
    
    /**
     * Reset a quest progress for a player (admin/debug).
     */
    public static boolean resetQuest(ServerPlayer player, String questId) {
        // Keeps the entry, marked NOT_TAKEN, so takeQuest accepts the quest again. Returns false
        // when there is no entry. Timestamps are left as they are.
        QuestProgress progress = getQuestProgress(player, questId);
        if (progress == null) {
            return false;
        }
        
        progress.state = QuestProgress.QuestState.NOT_TAKEN;
        progress.mobKillProgress.clear();
        progress.itemProgress.clear();
        progress.startMobKillStats.clear();
        progress.endMobKillStats.clear();
        
        // Reset EP/AP/MP tracking
        progress.startEP = 0.0;
        progress.startAP = 0.0;
        progress.startMP = 0.0;
        progress.startMaxAura = 0.0;
        progress.startMaxMP = 0.0;
        
        setQuestProgress(player, questId, progress);
        
        // Always sync when admin resets quest (explicit admin action)
        syncQuestData(player);
        return true;
    }
    
    /**
     * Periodic tick to update quest progress and check completion.
     * Also checks if quests should be reset based on schedules.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per second: END phase only, and only when the tick counter is a multiple of
        // 20. Scheduled resets run first, so quests they change are read below in their new state.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        
        // Update quest progress every second (20 ticks) for real-time time machine tracking
        if (event.getServer().m_129921_() % 20 != 0) {
            return;
        }
        
        MinecraftServer server = event.getServer();
        if (server == null || server.m_129783_() == null) {
            return;
        }
        
        QuestSaveData saveData = QuestSaveData.get(server.m_129783_());
        saveData.checkAndResetQuests();
        
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Set<String> activeQuests = getActiveQuestIds(player);
            
            for (String questId : activeQuests) {
                Quest quest = getQuest(questId);
                if (quest == null) {
                    continue;
                }
                
                QuestProgress progress = getQuestProgress(player, questId);
                if (progress == null || progress.state != QuestProgress.QuestState.IN_PROGRESS) {
                    continue;
                }
                
                // Store previous state to detect changes
                Map<ResourceLocation, Integer> oldMobKills = 
                    new HashMap<>(progress.mobKillProgress);
                // The old mob kill counts are copied because the update below writes into the same
                // map.
                QuestProgress.QuestState oldState = progress.state;
                
                // Update mob kill progress based on stat differences (time machine)
                updateMobKillProgressFromStats(player, quest, progress);
                
                // Check for completion
                checkQuestCompletion(player, quest, progress);
                
                // Save updated progress so mobKillProgress updates are stored even if state didn't change
                setQuestProgress(player, questId, progress);
                
                // Only sync to client if state or progress actually changed
                boolean shouldSync = !oldMobKills.equals(progress.mobKillProgress) || oldState != progress.state;
                
                // Progress is stored every second for each in-progress quest, but the client is
                // synced only on a change. A player with several changed quests gets one full sync
                // per quest.
                if (shouldSync) {
                    // Sync quest data to client for GUI updates
                    syncQuestData(player);
                }
            }
        }
    }
    
    /**
     * Update mob kill progress based on stat differences (time machine).
     * Calculates current progress as (current stat - start stat).
     */
    private static void updateMobKillProgressFromStats(ServerPlayer player, Quest quest, QuestProgress progress) {
        ServerStatsCounter stats = player.m_8951_();
        
        for (Map.Entry<ResourceLocation, Integer> entry : quest.requirements.mobKills.entrySet()) {
            ResourceLocation mobId = entry.getKey();
            EntityType<?> entityType = 
                ForgeRegistries.ENTITY_TYPES.getValue(mobId);
            // A mob type missing from the registry gets no progress entry. checkQuestCompletion
            // then reads 0 for it, so a quest with a positive count for such a mob never
            // completes.
            if (entityType == null) {
                continue;
            }
            
            // Get current stat value
            int currentStatKills = stats.m_13015_(Stats.f_12986_.m_12902_(entityType));
            
            // Set start stat if not already set (baseline when quest was taken)
            if (!progress.startMobKillStats.containsKey(mobId)) {
                progress.startMobKillStats.put(mobId, currentStatKills);
            }
            
            // Update end stat to current (time machine - tracks stat at current moment)
            progress.endMobKillStats.put(mobId, currentStatKills);
            
            // Calculate progress based on difference (current - start)
            // This ensures the time machine only tracks deaths since quest was taken
            int statKills = Math.max(0, currentStatKills - progress.startMobKillStats.getOrDefault(mobId, 0));
            
            // Cap the progress at the required amount
            int requiredKills = entry.getValue();
            // Same arithmetic as onLivingDeath. Both write the same progress fields, so a change
            // to one must be made in the other, or each will overwrite the other's result every
            // second.
            int cappedProgress = Math.min(statKills, requiredKills);
            
            // Ensure progress is not negative (shouldn't happen, but safety check)
            if (cappedProgress < 0) {
                cappedProgress = 0;
            }
            
            // Replace progress with calculated value from stat difference (time machine)
            progress.mobKillProgress.put(mobId, cappedProgress);
        }
    }
    
    /**
     * Sync quest data to client when player logs in.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (player.m_20194_() == null || player.m_20194_().m_129783_() == null) {
                return;
            }
            
            QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
            Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());
            
            System.out.println("[TensuraJS] Loading " + playerQuests.size() + " quest(s) for player " + player.m_20148_() + " on login");
            
            // Load data into capability when player joins
            loadQuestDataIntoCapability(player, playerQuests);
            
            // Sync quest data directly from SavedData (not from capability, which may be empty on first join)
            syncQuestData(player);
            
            // Sync quest definitions to player
            syncQuestDefinitions(player);
        }
    }
    
    /**
     * Sync player's quest data to client.
     */
    public static void syncQuestData(ServerPlayer player) {
        // Always serializes from SavedData, not from the capability, so the client sees what is
        // saved. Does nothing if either lookup returns null.
        if (player.m_20194_() == null || player.m_20194_().m_129783_() == null) {
            return;
        }
        
        QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
        CompoundTag compound = saveData.serializePlayerQuestsForSync(player.m_20148_());
        // The capability mirrors the saved data, also after resets that change only the saved data.
        IQuestCapability cap = QuestCapabilities.getCapabilityOrNull(player);
        if (cap != null) {
            cap.deserializeNBT(compound);
        }
        TensuraJSNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new QuestSyncPacket(compound)
        );
    }
    
    /**
     * Sync quest definitions to a specific player.
     */
    public static void syncQuestDefinitions(ServerPlayer player) {
        QuestDefinitionSyncPacket packet = QuestDefinitionSyncPacket.create();
        TensuraJSNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            packet
        );
    }
    
    /**
     * Sync quest definitions to all connected players.
     * Called when quests are registered.
     * Uses a one-time tick handler to ensure server is ready.
     */
    public static void syncQuestDefinitionsToAllPlayers() {
        // Each call registers its own handler. Registering several quests before the next
        // qualifying tick sends the definitions once per call. Calls made before the server has
        // ticked wait until it has.
        OneTimeSyncHandler handler = new OneTimeSyncHandler(server -> {
            syncQuestDefinitionsToAllPlayersInternal(server);
        });
        MinecraftForge.EVENT_BUS.register(handler);
    }
    
    /**
     * Internal method to sync quest definitions to all players.
     * Does nothing if there is no server.
     */
    private static void syncQuestDefinitionsToAllPlayersInternal(MinecraftServer server) {
        if (server == null) {
            return;
        }
        
        int playerCount = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            syncQuestDefinitions(player);
            playerCount++;
        }
        
        if (playerCount > 0) {
            System.out.println("[TensuraJS] Synced quest definitions to " + playerCount + " player(s)");
        }
    }
    
    /**
     * Helper class to run a one-time tick handler
     */
    static class OneTimeSyncHandler {
        private boolean executed = false;
        private final Consumer<MinecraftServer> action;
        
        public OneTimeSyncHandler(Consumer<MinecraftServer> action) {
            this.action = action;
        }
        
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent event) {
            // The flag limits each instance to a single run. The action waits for an END tick with
            // the tick counter above 0.
            if (event.phase == TickEvent.Phase.END && !executed) {
                MinecraftServer server = event.getServer();
                if (server != null && server.m_129921_() > 0) {
                    // Server is running and has ticked at least once, so it's ready
                    executed = true;
                    action.accept(server);
                    // Unregister this handler after execution
                    MinecraftForge.EVENT_BUS.unregister(this);
                }
            }
        }
    }
    
    /**
     * Sync quest data when the server starts.
     */
    @SubscribeEvent
    public static void onServerReload(ServerStartedEvent event) {
        if (event.getServer() != null) {
            // Register a one-time handler to run after server is fully ready
            OneTimeSyncHandler handler = new OneTimeSyncHandler(server -> {
                // Load data for all players when server starts
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (player.m_20194_() != null && player.m_20194_().m_129783_() != null) {
                        QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
                        Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());
                        loadQuestDataIntoCapability(player, playerQuests);
                    }
                    
                    syncQuestData(player);
                    syncQuestDefinitions(player);
                }
                // Also sync quest definitions to all players
                syncQuestDefinitionsToAllPlayersInternal(server);
            });
            MinecraftForge.EVENT_BUS.register(handler);
        }
    }
    
    /**
     * Sync quest data when datapacks are reloaded.
     */
    @SubscribeEvent
    public static void onDatapackReload(AddReloadListenerEvent event) {
        // Register a one-time handler to run after reload completes
        // This also loads data for all players when datapacks reload
        OneTimeSyncHandler handler = new OneTimeSyncHandler(server -> {
            // Reload data for all players when datapacks reload
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player.m_20194_() != null && player.m_20194_().m_129783_() != null) {
                    QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
                    Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());
                    loadQuestDataIntoCapability(player, playerQuests);
                }
                
                syncQuestData(player);
                syncQuestDefinitions(player);
            }
        });
        MinecraftForge.EVENT_BUS.register(handler);
    }
    
    /**
     * Handle player logout - log how many quests the player has saved.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Data is saved via SavedData; only log the count here
            if (player.m_20194_() != null && player.m_20194_().m_129783_() != null) {
                QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
                
                // Only reads SavedData; nothing is written at logout.
                Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());
                System.out.println("[TensuraJS] Player " + player.m_20148_() + " logged out with " + playerQuests.size() + " quest(s) saved");
            }
        }
    }
}
