/*
 * Holds the client's copy of quest progress and the set of active quest ids in one shared
 * instance, kept in concurrent collections so reads and writes may come from different threads.
 * deserializeNBT is the bulk entry point. It wipes both collections and rebuilds each
 * QuestProgress from its nested tag. It stores each one through setQuestProgress and marks it
 * active when its state is IN_PROGRESS or READY_TO_CLAIM. It then merges any ids listed under
 * activeQuests. Readers only ever get copies: a fresh QuestProgress or a new HashSet.
 */
package com.renravia.tensurajs.client.quest;

import com.renravia.tensurajs.quest.QuestProgress;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side storage for quest progress data
 */
public class ClientQuestData {
    /**
     * Created once when the class loads; the private constructor stops any other instance being
     * made, so every caller shares this state.
     */
    private static final ClientQuestData INSTANCE = new ClientQuestData();
    
    /**
     * Keyed by the id passed to setQuestProgress. During deserialization that is the key in the
     * questProgress tag, which need not equal the questId field stored inside the progress.
     */
    private final Map<String, QuestProgress> questProgress = new ConcurrentHashMap<>();
    /**
     * A set, so an id added both from a quest's state and from the activeQuests list is kept only
     * once.
     */
    private final Set<String> activeQuestIds = ConcurrentHashMap.newKeySet();
    
    private ClientQuestData() {}
    
    public static ClientQuestData getInstance() {
        return INSTANCE;
    }
    
    /**
     * Returns null for an id that is not stored. Otherwise every scalar field and all four maps
     * are copied into a new object, so changing the returned maps or fields leaves the stored
     * entry as it was.
     */
    public QuestProgress getQuestProgress(String questId) {
        QuestProgress progress = questProgress.get(questId);
        if (progress == null) {
            return null;
        }
        // Return a new instance with the same data to prevent external modification
        QuestProgress copy = new QuestProgress(progress.playerId, progress.questId);
        copy.state = progress.state;
        copy.startEP = progress.startEP;
        copy.startAP = progress.startAP;
        copy.startMP = progress.startMP;
        copy.startMaxAura = progress.startMaxAura;
        copy.startMaxMP = progress.startMaxMP;
        copy.completedTimestamp = progress.completedTimestamp;
        copy.lastResetTimestamp = progress.lastResetTimestamp;
        copy.mobKillProgress.putAll(progress.mobKillProgress);
        copy.itemProgress.putAll(progress.itemProgress);
        copy.startMobKillStats.putAll(progress.startMobKillStats);
        copy.endMobKillStats.putAll(progress.endMobKillStats);
        return copy;
    }
    
    /**
     * Null removes the entry instead of storing it, since ConcurrentHashMap rejects null values
     * with a NullPointerException. A non-null progress is copied before storing, so the caller may
     * keep changing its own object afterwards without affecting this store.
     */
    void setQuestProgress(String questId, QuestProgress progress) {
        if (progress == null) {
            questProgress.remove(questId);
        } else {
            // Create a deep copy
            QuestProgress copy = new QuestProgress(progress.playerId, progress.questId);
            copy.state = progress.state;
            copy.startEP = progress.startEP;
            copy.startAP = progress.startAP;
            copy.startMP = progress.startMP;
            copy.startMaxAura = progress.startMaxAura;
            copy.startMaxMP = progress.startMaxMP;
            copy.completedTimestamp = progress.completedTimestamp;
            copy.lastResetTimestamp = progress.lastResetTimestamp;
            copy.mobKillProgress.putAll(progress.mobKillProgress);
            copy.itemProgress.putAll(progress.itemProgress);
            copy.startMobKillStats.putAll(progress.startMobKillStats);
            copy.endMobKillStats.putAll(progress.endMobKillStats);
            questProgress.put(questId, copy);
        }
    }
    
    /**
     * A snapshot: later adds or removes are not reflected in the returned set, and edits to it do
     * not reach the stored set.
     */
    public Set<String> getActiveQuestIds() {
        return new HashSet<>(activeQuestIds);
    }
    
    void addActiveQuest(String questId) {
        activeQuestIds.add(questId);
    }
    
    void removeActiveQuest(String questId) {
        activeQuestIds.remove(questId);
    }
    
    /**
     * Replaces all client state with what the tag holds, so quests missing from the tag are
     * dropped. A tag with neither questProgress nor activeQuests leaves both collections empty
     * rather than stale.
     */
    public void deserializeNBT(net.minecraft.nbt.CompoundTag tag) {
        questProgress.clear();
        activeQuestIds.clear();
        
        if (tag.m_128425_("questProgress", 10)) { // 10 = COMPOUND_TAG
            net.minecraft.nbt.CompoundTag progressTag = tag.m_128469_("questProgress");
            // The key of each entry becomes the storage key, while the questId passed to the
            // constructor is read separately from the nested tag.
            for (String questId : progressTag.m_128431_()) {
                net.minecraft.nbt.CompoundTag questTag = progressTag.m_128469_(questId);
                
                // Validate required fields before deserializing
                if (!questTag.m_128441_("questId") || 
                    !questTag.m_128441_("playerId") ||
                    !questTag.m_128441_("state")) {
                    continue; // Skip invalid quest data
                }
                
                // Any throw while building this quest lands in the catch below and skips only this
                // quest; quests stored earlier in the loop stay. Examples are a playerId that is
                // not a valid UUID or a state name QuestState.valueOf does not know.
                try {
                    QuestProgress progress = new QuestProgress(
                        java.util.UUID.fromString(questTag.m_128461_("playerId")),
                        questTag.m_128461_("questId")
                    );
                    
                    // valueOf needs the exact constant name, case included, e.g. "IN_PROGRESS";
                    // "in_progress" throws and skips the quest.
                    progress.state = QuestProgress.QuestState.valueOf(questTag.m_128461_("state"));
                    // The five start values are read without a presence check, unlike the two
                    // timestamps below, which fall back to 0 when their key is absent.
                    progress.startEP = questTag.m_128459_("startEP");
                    progress.startAP = questTag.m_128459_("startAP");
                    progress.startMP = questTag.m_128459_("startMP");
                    progress.startMaxAura = questTag.m_128459_("startMaxAura");
                    progress.startMaxMP = questTag.m_128459_("startMaxMP");
                    progress.completedTimestamp = questTag.m_128441_("completedTimestamp") ? questTag.m_128454_("completedTimestamp") : 0;
                    progress.lastResetTimestamp = questTag.m_128441_("lastResetTimestamp") ? questTag.m_128454_("lastResetTimestamp") : 0;
                    
                    // Deserialize mob kills
                    if (questTag.m_128425_("mobKills", 10)) { // 10 = COMPOUND_TAG
                        net.minecraft.nbt.CompoundTag mobKillsTag = questTag.m_128469_("mobKills");
                        // Each key is parsed into a ResourceLocation on its own, so one bad key
                        // drops just that entry, not the whole map or the quest.
                        for (String mobId : mobKillsTag.m_128431_()) {
                            try {
                                progress.mobKillProgress.put(
                                    new net.minecraft.resources.ResourceLocation(mobId),
                                    mobKillsTag.m_128451_(mobId)
                                );
                            } catch (Exception e) {
                                // Skip invalid resource locations
                            }
                        }
                    }
                    
                    // Deserialize items
                    if (questTag.m_128425_("items", 10)) { // 10 = COMPOUND_TAG
                        net.minecraft.nbt.CompoundTag itemsTag = questTag.m_128469_("items");
                        // Same per-entry parsing as the mob kills, filling itemProgress.
                        for (String itemId : itemsTag.m_128431_()) {
                            try {
                                progress.itemProgress.put(
                                    new net.minecraft.resources.ResourceLocation(itemId),
                                    itemsTag.m_128451_(itemId)
                                );
                            } catch (Exception e) {
                                // Skip invalid resource locations
                            }
                        }
                    }
                    
                    // Deserialize start mob kill stats
                    if (questTag.m_128425_("startMobKills", 10)) {
                        net.minecraft.nbt.CompoundTag startStatsTag = questTag.m_128469_("startMobKills");
                        // The start and end kill stats are read the same way. Either block is
                        // skipped when its key is absent, leaving that map empty.
                        for (String mobId : startStatsTag.m_128431_()) {
                            try {
                                progress.startMobKillStats.put(
                                    new net.minecraft.resources.ResourceLocation(mobId),
                                    startStatsTag.m_128451_(mobId)
                                );
                            } catch (Exception e) {
                                // Skip invalid resource locations
                            }
                        }
                    }
                    
                    // Deserialize end mob kill stats
                    if (questTag.m_128425_("endMobKills", 10)) {
                        net.minecraft.nbt.CompoundTag endStatsTag = questTag.m_128469_("endMobKills");
                        for (String mobId : endStatsTag.m_128431_()) {
                            try {
                                progress.endMobKillStats.put(
                                    new net.minecraft.resources.ResourceLocation(mobId),
                                    endStatsTag.m_128451_(mobId)
                                );
                            } catch (Exception e) {
                                // Skip invalid resource locations
                            }
                        }
                    }
                    
                    // setQuestProgress copies progress again before storing, so this local object
                    // is not what ends up in the map.
                    setQuestProgress(questId, progress);
                    
                    // Add to active quests if needed
                    if (progress.state == QuestProgress.QuestState.IN_PROGRESS || 
                        progress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
                        // Activity here follows from the quest's state alone, before and apart
                        // from the activeQuests list read below.
                        addActiveQuest(questId);
                    }
                } catch (Exception e) {
                    // Log error but continue with other quests
                    System.err.println("[TensuraJS] Failed to deserialize quest progress for " + questId + ": " + e.getMessage());
                }
            }
        }
        
        // Deserialize active quests
        if (tag.m_128425_("activeQuests", 9)) { // 9 = LIST_TAG
            // Ids here are added even without matching stored progress. getActiveQuestIds can
            // therefore return an id for which getQuestProgress gives null.
            net.minecraft.nbt.ListTag activeQuestsTag = tag.m_128437_("activeQuests", 8); // 8 = STRING_TAG
            for (net.minecraft.nbt.Tag questIdTag : activeQuestsTag) {
                try {
                    addActiveQuest(questIdTag.m_7916_());
                } catch (Exception e) {
                    // Skip invalid entries
                }
            }
        }
    }
    
    /**
     * Empties both collections in place; the shared instance and its collections stay the same
     * objects.
     */
    public void clear() {
        questProgress.clear();
        activeQuestIds.clear();
    }
}
