package com.renravia.tensurajs.capability.quest;

import com.renravia.tensurajs.quest.QuestProgress;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * Public API for accessing and managing quest data on a player.
 */
public interface IQuestCapability {
    /**
     * Retrieves quest progress for a specific quest ID.
     *
     * @param questId Quest ID to check
     * @return QuestProgress if exists, null otherwise
     */
    QuestProgress getQuestProgress(String questId);

    /**
     * Sets quest progress for a specific quest ID.
     *
     * @param questId Quest ID
     * @param progress QuestProgress to store, or null to remove it
     */
    void setQuestProgress(String questId, QuestProgress progress);

    /**
     * Gets all active quest IDs the player is currently on.
     *
     * @return Set of active quest IDs
     */
    Set<String> getActiveQuestIds();

    /**
     * Adds a quest to player's active quests list.
     *
     * @param questId Quest ID to add
     */
    void addActiveQuest(String questId);

    /**
     * Removes a quest from player's active quests list.
     *
     * @param questId Quest ID to remove
     */
    void removeActiveQuest(String questId);

    /**
     * Serializes capability data to NBT.
     *
     * @return CompoundTag containing all serialized quest data
     */
    CompoundTag serializeNBT();

    /**
     * Deserializes capability data from NBT.
     *
     * @param nbt CompoundTag containing quest data to restore
     */
    void deserializeNBT(CompoundTag nbt);
}
