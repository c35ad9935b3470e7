package com.renravia.tensurajs.quest;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Client-side storage for quest definitions
 */
public class ClientQuestData {
    private static final Map<String, Quest> clientQuestDefinitions = new HashMap<>();

    /**
     * Replace the stored quest definitions with those in the given tag
     */
    public static void storeQuestDefinitions(CompoundTag compound) {
        // Cleared before reading, so a tag without a quests list leaves the store empty rather
        // than keeping the previous set.
        clientQuestDefinitions.clear();

        if (compound.m_128425_("quests", 9)) {
            ListTag questList = compound.m_128437_("quests", 10);
            for (int i = 0; i < questList.size(); i++) {
                CompoundTag questTag = questList.m_128728_(i);

                String questId = questTag.m_128461_("id");
                String category = questTag.m_128461_("category");
                String title = questTag.m_128461_("title");
                String description = questTag.m_128461_("description");

                // Create a minimal Quest object with just client-needed data
                Quest quest = new Quest(questId, category, title, description, null, null);
                // A repeated id overwrites the earlier entry, so only the last quest with that id
                // is kept.
                clientQuestDefinitions.put(questId, quest);
            }
        }
    }

    /**
     * Get a copy of all quest definitions
     */
    public static Map<String, Quest> getAllQuestDefinitions() {
        // Callers get their own map and cannot add or remove stored entries; the Quest objects
        // themselves are shared.
        return new HashMap<>(clientQuestDefinitions);
    }

    /**
     * Get a specific quest definition by ID
     */
    public static Quest getQuestDefinition(String questId) {
        // Returns null for an id that was never stored.
        return clientQuestDefinitions.get(questId);
    }
}
