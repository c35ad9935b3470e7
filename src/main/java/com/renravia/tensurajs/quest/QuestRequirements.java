/*
 * Mutable set of requirement settings where 0, false and empty maps mean the requirement is
 * absent; hasRequirements and Quest.generateDescription both test for values above 0 or non-empty
 * maps.
 */
package com.renravia.tensurajs.quest;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Quest requirements
 */
public class QuestRequirements {
    public double unlockEP = 0;
    public Map<ResourceLocation, Integer> mobKills = new HashMap<>();
    public Map<ResourceLocation, Integer> items = new HashMap<>();
    public boolean consumeItems = false;
    public Map<ResourceLocation, Boolean> requireSkills = new HashMap<>();
    public Map<ResourceLocation, Boolean> requireSkillsMastered = new HashMap<>();
    public Map<ResourceLocation, Boolean> removeSkillMastery = new HashMap<>();
    public double requireEP = 0;
    public boolean consumeEP = false;
    public double requireEPGain = 0;
    public boolean consumeEPGain = false;
    public double requireMaxAura = 0;
    public double requireMaxMP = 0;
    public double requireMaxAuraGain = 0;
    public double requireMaxMPGain = 0;

    /**
     * Check if this quest has any requirements
     */
    public boolean hasRequirements() {
        // The three consume flags and removeSkillMastery are not part of this check, so a quest
        // with only those set reports no requirements; unlockEP counts here although
        // generateDescription does not list it.
        return unlockEP > 0 ||
               !mobKills.isEmpty() ||
               !items.isEmpty() ||
               !requireSkills.isEmpty() ||
               !requireSkillsMastered.isEmpty() ||
               requireEP > 0 ||
               requireEPGain > 0 ||
               requireMaxAura > 0 ||
               requireMaxMP > 0 ||
               requireMaxAuraGain > 0 ||
               requireMaxMPGain > 0;
    }
}
