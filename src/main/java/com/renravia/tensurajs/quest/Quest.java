/*
 * Holds one quest definition in final fields and renders it, together with a player's
 * QuestProgress, as display text. The constructor substitutes empty QuestRequirements and
 * QuestRewards for null arguments, so both rendering methods read their fields directly.
 * generateDescription appends one line per requirement after the base description, pairing target
 * counts from the requirement maps with current counts from the progress maps.
 * generateRewardsString joins each present reward into a single comma-separated line. Gain lines
 * compare a private current-value helper against the starting snapshot stored in the progress.
 */
package com.renravia.tensurajs.quest;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Represents a quest definition
 */
public class Quest {
    public final String questId;
    public final String category;
    public final String title;
    public final String description;
    public final QuestRequirements requirements;
    public final QuestRewards rewards;

    public Quest(String questId, String category, String title, String description,
                QuestRequirements requirements, QuestRewards rewards) {
        this.questId = questId;
        this.category = category;
        this.title = title;
        this.description = description;
        // A null argument, as ClientQuestData passes, becomes a default instance with empty maps
        // and zero values, so later reads of requirements and rewards fields never meet null.
        this.requirements = requirements != null ? requirements : new QuestRequirements();
        this.rewards = rewards != null ? rewards : new QuestRewards();
    }

    /**
     * Generate dynamic description showing current progress
     */
    public String generateDescription(QuestProgress progress) {
        // A missing progress record or a quest not yet taken shows only the base description;
        // every other state, including CLAIMED, gets the full requirements listing.
        if (progress == null || progress.state == QuestProgress.QuestState.NOT_TAKEN) {
            return description;
        }

        // Builds on the base description, with a blank line before the requirements heading.
        StringBuilder desc = new StringBuilder(description);
        desc.append("\n\nRequirements:");

        // Show mob kill requirements with progress
        if (!requirements.mobKills.isEmpty()) {
            for (Map.Entry<ResourceLocation, Integer> entry : requirements.mobKills.entrySet()) {
                int required = entry.getValue();
                // A mob with no recorded kills counts as 0, so a fresh quest requiring 5 of a mob
                // reads "- Kill 5 <name>: 0/5".
                int current = progress.mobKillProgress.getOrDefault(entry.getKey(), 0);
                desc.append("\n- Kill ").append(required).append(" ")
                    .append(entry.getKey().m_135815_())
                    .append(": ").append(current).append("/").append(required);
            }
        }

        // Show item requirements with progress
        if (!requirements.items.isEmpty()) {
            for (Map.Entry<ResourceLocation, Integer> entry : requirements.items.entrySet()) {
                int required = entry.getValue();
                // Same as kills: an item not yet submitted counts as 0, and the line shows current
                // over required.
                int current = progress.itemProgress.getOrDefault(entry.getKey(), 0);
                desc.append("\n- Submit ").append(required).append(" ")
                    .append(entry.getKey().m_135815_())
                    .append(": ").append(current).append("/").append(required);
            }
        }

        // Show skill requirements
        if (!requirements.requireSkills.isEmpty()) {
            // Only the keys are listed; the Boolean values in the map are not consulted, and no
            // progress count is shown for skills.
            for (ResourceLocation skillId : requirements.requireSkills.keySet()) {
                desc.append("\n- Have skill: ").append(skillId.toString());
            }
        }

        // Show skill mastery requirements
        if (!requirements.requireSkillsMastered.isEmpty()) {
            for (ResourceLocation skillId : requirements.requireSkillsMastered.keySet()) {
                desc.append("\n- Have skill mastered: ").append(skillId.toString());
            }
        }

        // EP Requirements
        if (requirements.requireEP > 0) {
            // Threshold requirements are listed as fixed targets with no current value, unlike the
            // gain lines that follow.
            desc.append("\n- Have ").append(requirements.requireEP).append(" EP");
        }

        if (requirements.requireEPGain > 0) {
            // Gain stays 0 unless a start snapshot above 0 was recorded; otherwise it is the
            // current value minus the snapshot, floored at 0 so a drop reads 0.0 rather than a
            // negative number. With requireEPGain 200 and no gain, this prints "- Gain 200.0 EP:
            // 0.0/200.0".
            double currentGain = 0;
            if (progress.startEP > 0) {
                double currentEP = getCurrentEP();
                currentGain = currentEP - progress.startEP;
                if (currentGain < 0) currentGain = 0;
            }
            desc.append("\n- Gain ").append(requirements.requireEPGain)
                .append(" EP: ").append(String.format("%.1f", currentGain))
                .append("/").append(String.format("%.1f", requirements.requireEPGain));
        }

        // Aura/MP Requirements
        if (requirements.requireMaxAura > 0) {
            desc.append("\n- Have ").append(requirements.requireMaxAura).append(" max aura");
        }

        if (requirements.requireMaxAuraGain > 0) {
            // Same snapshot-and-floor pattern as the EP gain, measured against startMaxAura.
            double currentGain = 0;
            if (progress.startMaxAura > 0) {
                double currentMaxAura = getCurrentMaxAura();
                currentGain = currentMaxAura - progress.startMaxAura;
                if (currentGain < 0) currentGain = 0;
            }
            desc.append("\n- Gain ").append(requirements.requireMaxAuraGain)
                .append(" max aura: ").append(String.format("%.1f", currentGain))
                .append("/").append(String.format("%.1f", requirements.requireMaxAuraGain));
        }

        if (requirements.requireMaxMP > 0) {
            desc.append("\n- Have ").append(requirements.requireMaxMP).append(" max magicules");
        }

        if (requirements.requireMaxMPGain > 0) {
            // Same snapshot-and-floor pattern again, measured against startMaxMP.
            double currentGain = 0;
            if (progress.startMaxMP > 0) {
                double currentMaxMP = getCurrentMaxMP();
                currentGain = currentMaxMP - progress.startMaxMP;
                if (currentGain < 0) currentGain = 0;
            }
            desc.append("\n- Gain ").append(requirements.requireMaxMPGain)
                .append(" max magicules: ").append(String.format("%.1f", currentGain))
                .append("/").append(String.format("%.1f", requirements.requireMaxMPGain));
        }

        return desc.toString();
    }

    /**
     * Generate rewards display string, or "None" if there are no rewards
     */
    public String generateRewardsString() {
        // Each section adds ", " before its text only when something was already written, so the
        // result never starts with a separator.
        StringBuilder rewardStr = new StringBuilder();

        // Skills
        if (!rewards.skills.isEmpty()) {
            // One entry per skill, in list order, each prefixed with "Skill: ".
            for (ResourceLocation skillId : rewards.skills) {
                if (rewardStr.length() > 0) rewardStr.append(", ");
                rewardStr.append("Skill: ").append(skillId.toString());
            }
        }

        // Max Aura
        if (rewards.maxAura > 0) {
            if (rewardStr.length() > 0) rewardStr.append(", ");
            // %.0f rounds to a whole number, so a maxAura of 12.6 shows as "13 max aura".
            rewardStr.append(String.format("%.0f max aura", rewards.maxAura));
        }

        // Max Magicules
        if (rewards.maxMagicules > 0) {
            if (rewardStr.length() > 0) rewardStr.append(", ");
            rewardStr.append(String.format("%.0f max magicules", rewards.maxMagicules));
        }

        // EP
        if (rewards.EP > 0) {
            if (rewardStr.length() > 0) rewardStr.append(", ");
            rewardStr.append(String.format("%.0f EP", rewards.EP));
        }

        // Items
        if (!rewards.items.isEmpty()) {
            for (Map.Entry<ResourceLocation, Integer> item : rewards.items.entrySet()) {
                if (rewardStr.length() > 0) rewardStr.append(", ");
                // Written as count, then "x ", then the full id, so an entry with value 3 begins
                // "3x ".
                rewardStr.append(item.getValue()).append("x ").append(item.getKey().toString());
            }
        }

        // Soul Points
        if (rewards.soulPoints > 0) {
            if (rewardStr.length() > 0) rewardStr.append(", ");
            rewardStr.append(rewards.soulPoints).append(" soul points");
        }

        // Reset Counter
        if (rewards.resetCounter > 0) {
            if (rewardStr.length() > 0) rewardStr.append(", ");
            rewardStr.append(rewards.resetCounter).append(" reset counter");
        }

        // Exp Levels
        if (rewards.expLevels > 0) {
            if (rewardStr.length() > 0) rewardStr.append(", ");
            rewardStr.append(rewards.expLevels).append(" exp levels");
        }

        // Commands
        if (!rewards.commands.isEmpty()) {
            // Commands are summarised by one fixed phrase, however many there are.
            if (rewardStr.length() > 0) rewardStr.append(", ");
            rewardStr.append("Command rewards");
        }

        // An empty builder means no section matched, as with a default QuestRewards, so "None" is
        // returned instead of an empty string.
        return rewardStr.length() > 0 ? rewardStr.toString() : "None";
    }

    /**
     * Stub method for current EP - returns 0 here
     */
    private double getCurrentEP() {
        // Returns a fixed 0, from which generateDescription subtracts the startEP snapshot.
        return 0;
    }

    /**
     * Stub method for max aura - returns 0 here
     */
    private double getCurrentMaxAura() {
        return 0;
    }

    /**
     * Stub method for max magicules - returns 0 here
     */
    private double getCurrentMaxMP() {
        return 0;
    }
}
