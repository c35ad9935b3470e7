/*
 * Holds one player's quest state as a map from quest ID to QuestProgress plus a separate set of
 * active quest IDs, and converts both to and from a CompoundTag. The two collections are
 * independent: adding progress does not mark a quest active, and removing an active ID keeps its
 * progress. serializeNBT and deserializeNBT are exact mirrors, writing and reading the same keys,
 * so any field added to QuestProgress must be handled in both or it is lost on save, clone and
 * sync.
 */
package com.renravia.tensurajs.capability.quest;

import com.renravia.tensurajs.quest.QuestProgress;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Implementation of Forge Capability for quest system.
 * Manages quest data storage and retrieval on player.
 */
public class QuestCapability implements IQuestCapability {
    /**
     * Concurrent map, so it accepts neither null keys nor null values.
     */
    private final Map<String, QuestProgress> questProgress;
    /**
     * Concurrent key set; order is not kept, so the saved list order is arbitrary.
     */
    private final Set<String> activeQuestIds;
    
    public QuestCapability() {
        this.questProgress = new ConcurrentHashMap<>();
        this.activeQuestIds = ConcurrentHashMap.newKeySet();
    }
    
    @Override
    public QuestProgress getQuestProgress(String questId) {
        return questProgress.get(questId);
    }
    
    @Override
    public void setQuestProgress(String questId, QuestProgress progress) {
        // Null means removal, because putting a null value into the concurrent map would throw a
        // NullPointerException.
        if (progress == null) {
            questProgress.remove(questId);
        } else {
            questProgress.put(questId, progress);
        }
    }
    
    @Override
    public Set<String> getActiveQuestIds() {
        // Returns a copy, so callers may change the result without touching this capability, and
        // later changes here do not show up in it.
        return new HashSet<>(activeQuestIds);
    }
    
    @Override
    public void addActiveQuest(String questId) {
        activeQuestIds.add(questId);
    }
    
    @Override
    public void removeActiveQuest(String questId) {
        activeQuestIds.remove(questId);
    }
    
    @Override
    public CompoundTag serializeNBT() {
        // The result has two top-level keys: "questProgress", a compound keyed by quest ID, and
        // "activeQuests", a list of strings.
        CompoundTag nbt = new CompoundTag();
        
        CompoundTag progressNbt = new CompoundTag();
        
        for (Map.Entry<String, QuestProgress> entry : questProgress.entrySet()) {
            CompoundTag questNbt = new CompoundTag();
            QuestProgress progress = entry.getValue();
            
            // The quest ID is stored both inside the entry and as the entry's key; on load the
            // outer key is used for the map and this one for the QuestProgress constructor.
            questNbt.m_128359_("questId", progress.questId);
            // The UUID is written as text and parsed back with UUID.fromString on load.
            questNbt.m_128359_("playerId", progress.playerId.toString());
            // The enum constant's name is stored, so renaming a QuestState constant makes older
            // saves fail in valueOf on load.
            questNbt.m_128359_("state", progress.state.name());
            questNbt.m_128347_("startEP", progress.startEP);
            questNbt.m_128347_("startAP", progress.startAP);
            questNbt.m_128347_("startMP", progress.startMP);
            questNbt.m_128347_("startMaxAura", progress.startMaxAura);
            questNbt.m_128347_("startMaxMP", progress.startMaxMP);
            questNbt.m_128356_("completedTimestamp", progress.completedTimestamp);
            questNbt.m_128356_("lastResetTimestamp", progress.lastResetTimestamp);
            
            // Serialize mob kills
            CompoundTag mobKillsNbt = new CompoundTag();
            // The four maps below, which are live progress, items, and the kill snapshots taken at
            // acceptance and at completion, are each written as a compound whose keys are
            // resource-location strings such as "minecraft:zombie" mapped to an int count.
            for (Map.Entry<net.minecraft.resources.ResourceLocation, Integer> mobKillEntry : progress.mobKillProgress.entrySet()) {
                mobKillsNbt.m_128405_(mobKillEntry.getKey().toString(), mobKillEntry.getValue());
            }
            questNbt.m_128365_("mobKills", mobKillsNbt);
            
            // Serialize items
            CompoundTag itemsNbt = new CompoundTag();
            for (Map.Entry<net.minecraft.resources.ResourceLocation, Integer> itemEntry : progress.itemProgress.entrySet()) {
                itemsNbt.m_128405_(itemEntry.getKey().toString(), itemEntry.getValue());
            }
            questNbt.m_128365_("items", itemsNbt);

            CompoundTag startMobKillsNbt = new CompoundTag();
            for (Map.Entry<net.minecraft.resources.ResourceLocation, Integer> mobKillEntry : progress.startMobKillStats.entrySet()) {
                startMobKillsNbt.m_128405_(mobKillEntry.getKey().toString(), mobKillEntry.getValue());
            }
            questNbt.m_128365_("startMobKills", startMobKillsNbt);

            CompoundTag endMobKillsNbt = new CompoundTag();
            for (Map.Entry<net.minecraft.resources.ResourceLocation, Integer> mobKillEntry : progress.endMobKillStats.entrySet()) {
                endMobKillsNbt.m_128405_(mobKillEntry.getKey().toString(), mobKillEntry.getValue());
            }
            questNbt.m_128365_("endMobKills", endMobKillsNbt);
            
            // Keyed by the map key rather than progress.questId, so the two can differ and the map
            // key wins on reload.
            progressNbt.m_128365_(entry.getKey(), questNbt);
        }
        nbt.m_128365_("questProgress", progressNbt);
        
        // Store active quest IDs
        ListTag activeQuestsNbt = new ListTag();
        for (String questId : activeQuestIds) {
            activeQuestsNbt.add(net.minecraft.nbt.StringTag.m_129297_(questId));
        }
        nbt.m_128365_("activeQuests", activeQuestsNbt);
        
        return nbt;
    }
    
    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // Clearing first makes loading a replacement, not a merge; a quest absent from the tag
        // ends up absent here too.
        questProgress.clear();
        activeQuestIds.clear();
        
        // Each section is read only if its key holds the expected tag type; a missing or mistyped
        // section leaves that collection empty.
        if (nbt.m_128425_("questProgress", 10)) {
            CompoundTag progressNbt = nbt.m_128469_("questProgress");
            
            for (String questId : progressNbt.m_128431_()) {
                CompoundTag questNbt = progressNbt.m_128469_(questId);
                
                // A malformed playerId string makes UUID.fromString throw
                // IllegalArgumentException, which stops the load partway with the collections
                // already cleared.
                QuestProgress progress = new QuestProgress(
                        UUID.fromString(questNbt.m_128461_("playerId")),
                        questNbt.m_128461_("questId")
                );
                
                // Unknown state names throw IllegalArgumentException from valueOf.
                progress.state = QuestProgress.QuestState.valueOf(questNbt.m_128461_("state"));
                // Missing numeric keys read back as zero, the same as the timestamps below.
                progress.startEP = questNbt.m_128459_("startEP");
                progress.startAP = questNbt.m_128459_("startAP");
                progress.startMP = questNbt.m_128459_("startMP");
                progress.startMaxAura = questNbt.m_128459_("startMaxAura");
                progress.startMaxMP = questNbt.m_128459_("startMaxMP");
                // Tags saved without the timestamp keys read back as 0.
                progress.completedTimestamp = questNbt.m_128454_("completedTimestamp");
                progress.lastResetTimestamp = questNbt.m_128454_("lastResetTimestamp");
                
                // Restore mob kills
                if (questNbt.m_128425_("mobKills", 10)) {
                    CompoundTag mobKillsNbt = questNbt.m_128469_("mobKills");
                    // Each key is parsed back into a ResourceLocation; a pair like
                    // "minecraft:zombie" with 3 becomes that location mapped to 3.
                    for (String mobIdStr : mobKillsNbt.m_128431_()) {
                        progress.mobKillProgress.put(
                                new net.minecraft.resources.ResourceLocation(mobIdStr),
                                mobKillsNbt.m_128451_(mobIdStr)
                        );
                    }
                }
                
                // Restore items
                if (questNbt.m_128425_("items", 10)) {
                    CompoundTag itemsNbt = questNbt.m_128469_("items");
                    for (String itemIdStr : itemsNbt.m_128431_()) {
                        progress.itemProgress.put(
                                new net.minecraft.resources.ResourceLocation(itemIdStr),
                                itemsNbt.m_128451_(itemIdStr)
                        );
                    }
                }

                // Restore quest-acceptance mob kill stat snapshot
                if (questNbt.m_128425_("startMobKills", 10)) {
                    CompoundTag sMobKillsNbt = questNbt.m_128469_("startMobKills");
                    for (String mobIdStr : sMobKillsNbt.m_128431_()) {
                        progress.startMobKillStats.put(
                                new net.minecraft.resources.ResourceLocation(mobIdStr),
                                sMobKillsNbt.m_128451_(mobIdStr)
                        );
                    }
                }

                // Restore quest-completion mob kill stat snapshot
                if (questNbt.m_128425_("endMobKills", 10)) {
                    CompoundTag eMobKillsNbt = questNbt.m_128469_("endMobKills");
                    for (String mobIdStr : eMobKillsNbt.m_128431_()) {
                        progress.endMobKillStats.put(
                                new net.minecraft.resources.ResourceLocation(mobIdStr),
                                eMobKillsNbt.m_128451_(mobIdStr)
                        );
                    }
                }
                
                // Put last, so a quest whose fields fail to parse is never added.
                questProgress.put(questId, progress);
            }
        }
        
        if (nbt.m_128425_("activeQuests", 9)) {
            // Entries are requested as string tags, so a list saved with other element types
            // yields no IDs.
            ListTag activeQuestsNbt = nbt.m_128437_("activeQuests", 8);
            for (net.minecraft.nbt.Tag tag : activeQuestsNbt) {
                activeQuestIds.add(tag.m_7916_());
            }
        }
    }
}
