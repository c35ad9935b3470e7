/*
 * Mutable set of reward settings where 0 or empty means no reward of that kind;
 * Quest.generateRewardsString lists exactly the fields that hasRewards tests.
 */
package com.renravia.tensurajs.quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Quest rewards
 */
public class QuestRewards {
    public List<ResourceLocation> skills = new ArrayList<>();
    public double maxAura = 0;
    public double maxMagicules = 0;
    public double EP = 0;
    public Map<ResourceLocation, Integer> items = new HashMap<>();
    public int soulPoints = 0;
    public int resetCounter = 0;
    public int expLevels = 0;
    public List<String> commands = new ArrayList<>();

    /**
     * Check if this quest has any rewards
     */
    public boolean hasRewards() {
        // True when any one reward kind is present; a freshly constructed instance returns false,
        // and generateRewardsString then returns "None".
        return !skills.isEmpty() ||
               maxAura > 0 ||
               maxMagicules > 0 ||
               EP > 0 ||
               !items.isEmpty() ||
               soulPoints > 0 ||
               resetCounter > 0 ||
               expLevels > 0 ||
               !commands.isEmpty();
    }
}
