/*
 * Turns script-supplied data into quest registrations and answers per-player prestige queries.
 * registerQuest runs two parsers that read loose maps into QuestRequirements and QuestRewards
 * objects, builds a Quest from them and hands it to QuestManager. Every map key is optional and
 * nested values of the wrong container type are skipped silently, but scalar values are cast
 * directly, so a wrong scalar type or a null value throws. The two player helpers unwrap a
 * script-side object through EntityWrapper and delegate to QuestManager once it proves to be a
 * player.
 */
package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.quest.QuestManager;
import com.renravia.tensurajs.quest.QuestRequirements;
import com.renravia.tensurajs.quest.QuestRewards;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;

/**
 * KubeJS bindings for quest registration
 */
public class TensuraQuestBinding {

    /**
     * Register a quest from KubeJS
     * 
     * @param questId Unique quest identifier
     * @param name Display name
     * @param desc Description
     * @param icon Icon
     * @param requirements Map with requirement data
     * @param rewards Map with reward data
     */
    public static void registerQuest(String questId, String name, String desc, String icon,
                                    Map<String, Object> requirements, Map<String, Object> rewards) {
        // Only the id is checked; name, desc and icon pass through unchecked, even when null. A
        // rejected id prints to stderr and registers nothing.
        if (questId == null || questId.isEmpty()) {
            System.err.println("[TensuraJS] Cannot register quest: questId is required");
            return;
        }

        // Parse requirements
        QuestRequirements reqs = parseRequirements(requirements);

        // Parse rewards
        QuestRewards rews = parseRewards(rewards);

        // Create and register quest
        com.renravia.tensurajs.quest.Quest quest = new com.renravia.tensurajs.quest.Quest(questId, name, desc, icon, reqs, rews);
        // Registration is the last step, so if either parser throws, no partial quest reaches
        // QuestManager.
        QuestManager.registerQuest(quest);
    }

    /**
     * Parse requirements map from KubeJS
     */
    private static QuestRequirements parseRequirements(Map<String, Object> map) {
        // A null map gives the same defaults as an empty map, since every key below is optional.
        if (map == null) {
            return new QuestRequirements();
        }

        QuestRequirements reqs = new QuestRequirements();

        // Parse EP
        if (map.containsKey("unlockEP")) {
            // The Number cast accepts any numeric type, so an Integer 500 becomes 500.0. A
            // non-numeric value throws ClassCastException, and a key present with a null value
            // throws NullPointerException. The numeric keys further down behave the same way.
            reqs.unlockEP = ((Number) map.get("unlockEP")).doubleValue();
        }

        // Parse mob kills
        if (map.containsKey("mobKills")) {
            Object killsObj = map.get("mobKills");
            // A mobKills value that is not a Map is ignored without any message.
            if (killsObj instanceof Map) {
                Map<?, ?> killsMap = (Map<?, ?>) killsObj;
                for (Map.Entry<?, ?> entry : killsMap.entrySet()) {
                    String mobId = entry.getKey().toString();
                    // intValue truncates fractional counts, so a script value of 2.7 becomes 2.
                    int count = ((Number) entry.getValue()).intValue();
                    // Ids without a namespace resolve to minecraft, so "zombie" and
                    // "minecraft:zombie" produce the same key. Whichever entry is iterated later
                    // overwrites the earlier count. A malformed id makes the ResourceLocation
                    // constructor throw.
                    reqs.mobKills.put(new ResourceLocation(mobId), count);
                }
            }
        }

        // Parse items
        if (map.containsKey("items")) {
            Object itemsObj = map.get("items");
            if (itemsObj instanceof Map) {
                Map<?, ?> itemsMap = (Map<?, ?>) itemsObj;
                for (Map.Entry<?, ?> entry : itemsMap.entrySet()) {
                    String itemId = entry.getKey().toString();
                    int count = ((Number) entry.getValue()).intValue();
                    // Item ids follow the same rules as mob ids: counts are truncated, and
                    // colliding ids overwrite one another.
                    reqs.items.put(new ResourceLocation(itemId), count);
                }
            }
        }

        // Parse consume items flag
        if (map.containsKey("consumeItems")) {
            // A value that is not a Boolean throws ClassCastException here, rather than being
            // ignored.
            reqs.consumeItems = (Boolean) map.get("consumeItems");
        }

        // Parse skill requirements (can be simple list or mastery-specific map)
        if (map.containsKey("requireSkills")) {
            Object skillsObj = map.get("requireSkills");
            // In the list form, every skill is stored with false. For example, ["a:b"] becomes
            // {a:b=false}, so mastery is not required for it.
            if (skillsObj instanceof java.util.List) {
                // Simple format: array of skill IDs
                java.util.List<?> skillsList = (java.util.List<?>) skillsObj;
                for (Object skillObj : skillsList) {
                    String skillId = skillObj.toString();
                    reqs.requireSkills.put(new ResourceLocation(skillId), false);
                }
            } else if (skillsObj instanceof Map) {
                // Alternative format: map of skillId -> requireMastered flag
                Map<?, ?> skillsMap = (Map<?, ?>) skillsObj;
                for (Map.Entry<?, ?> entry : skillsMap.entrySet()) {
                    String skillId = entry.getKey().toString();
                    // In the map form, each value must be a Boolean. A null value fails on
                    // unboxing, and any other type fails on the cast.
                    boolean requireMastered = (Boolean) entry.getValue();
                    reqs.requireSkills.put(new ResourceLocation(skillId), requireMastered);
                }
            }
        }

        // Parse skill mastery requirements with consumption (supports both boolean and object format)
        if (map.containsKey("requireSkillsMastered")) {
            Object masteredObj = map.get("requireSkillsMastered");
            if (masteredObj instanceof Map) {
                Map<?, ?> masteredMap = (Map<?, ?>) masteredObj;
                for (Map.Entry<?, ?> entry : masteredMap.entrySet()) {
                    String skillId = entry.getKey().toString();
                    Object value = entry.getValue();

                    // The plain Boolean form fills only requireSkillsMastered. No
                    // removeSkillMastery entry is written for that skill.
                    if (value instanceof Boolean) {
                        // Simple format: skillId -> boolean (removeSkill)
                        reqs.requireSkillsMastered.put(new ResourceLocation(skillId), (Boolean) value);
                    } else if (value instanceof Map) {
                        // Advanced format: skillId -> {removeSkill: bool, removeMastery: bool}
                        Map<?, ?> optionsMap = (Map<?, ?>) value;
                        Object removeSkillObj = optionsMap.get("removeSkill");
                        Object removeMasteryObj = optionsMap.get("removeMastery");

                        // Missing or non-Boolean option values fall back to false here instead of
                        // throwing, which is unlike the other scalar keys.
                        boolean removeSkill = removeSkillObj instanceof Boolean ? (Boolean) removeSkillObj : false;
                        boolean removeMastery = removeMasteryObj instanceof Boolean ? (Boolean) removeMasteryObj : false;

                        // Both maps use the same skill id as key. For example,
                        // {removeMastery:true} stores false in requireSkillsMastered and true in
                        // removeSkillMastery. Values that are neither Boolean nor Map add nothing.
                        reqs.requireSkillsMastered.put(new ResourceLocation(skillId), removeSkill);
                        reqs.removeSkillMastery.put(new ResourceLocation(skillId), removeMastery);
                    }
                }
            }
        }

        // Parse EP, Aura and MP requirements
        if (map.containsKey("requireEP")) {
            reqs.requireEP = ((Number) map.get("requireEP")).doubleValue();
        }
        if (map.containsKey("consumeEP")) {
            // The consume flags need a real Boolean; for example, a number 1 throws
            // ClassCastException.
            reqs.consumeEP = (Boolean) map.get("consumeEP");
        }
        if (map.containsKey("requireEPGain")) {
            reqs.requireEPGain = ((Number) map.get("requireEPGain")).doubleValue();
        }
        if (map.containsKey("consumeEPGain")) {
            reqs.consumeEPGain = (Boolean) map.get("consumeEPGain");
        }
        if (map.containsKey("requireMaxAura")) {
            reqs.requireMaxAura = ((Number) map.get("requireMaxAura")).doubleValue();
        }
        if (map.containsKey("requireMaxMP")) {
            reqs.requireMaxMP = ((Number) map.get("requireMaxMP")).doubleValue();
        }
        if (map.containsKey("requireMaxAuraGain")) {
            reqs.requireMaxAuraGain = ((Number) map.get("requireMaxAuraGain")).doubleValue();
        }
        if (map.containsKey("requireMaxMPGain")) {
            reqs.requireMaxMPGain = ((Number) map.get("requireMaxMPGain")).doubleValue();
        }

        return reqs;
    }

    /**
     * Parse rewards map from KubeJS
     */
    private static QuestRewards parseRewards(Map<String, Object> map) {
        // Like the requirements parser, a null rewards map yields the default QuestRewards.
        if (map == null) {
            return new QuestRewards();
        }

        QuestRewards rews = new QuestRewards();

        // Parse skills
        if (map.containsKey("skills")) {
            Object skillsObj = map.get("skills");
            // A skills value that is not a List is ignored. Each element is converted with
            // toString, so non-string entries become ids from their text.
            if (skillsObj instanceof java.util.List) {
                java.util.List<?> skillsList = (java.util.List<?>) skillsObj;
                for (Object skillObj : skillsList) {
                    String skillId = skillObj.toString();
                    rews.skills.add(new ResourceLocation(skillId));
                }
            }
        }

        // Parse stat gains
        if (map.containsKey("maxAura")) {
            rews.maxAura = ((Number) map.get("maxAura")).doubleValue();
        }
        if (map.containsKey("maxMagicules")) {
            rews.maxMagicules = ((Number) map.get("maxMagicules")).doubleValue();
        }
        if (map.containsKey("EP")) {
            rews.EP = ((Number) map.get("EP")).doubleValue();
        }

        // Parse items
        if (map.containsKey("items")) {
            Object itemsObj = map.get("items");
            if (itemsObj instanceof Map) {
                Map<?, ?> itemsMap = (Map<?, ?>) itemsObj;
                for (Map.Entry<?, ?> entry : itemsMap.entrySet()) {
                    String itemId = entry.getKey().toString();
                    int count = ((Number) entry.getValue()).intValue();
                    // Reward item counts are truncated by intValue, and ids without a namespace
                    // fall into minecraft, as with the requirement items.
                    rews.items.put(new ResourceLocation(itemId), count);
                }
            }
        }

        // Parse soul points
        if (map.containsKey("soulPoints")) {
            // soulPoints, resetCounter and expLevels all truncate fractional script numbers toward
            // zero.
            rews.soulPoints = ((Number) map.get("soulPoints")).intValue();
        }

        // Parse reset counter
        if (map.containsKey("resetCounter")) {
            rews.resetCounter = ((Number) map.get("resetCounter")).intValue();
        }

        // Parse experience levels
        if (map.containsKey("expLevels")) {
            rews.expLevels = ((Number) map.get("expLevels")).intValue();
        }

        // Parse commands
        if (map.containsKey("commands")) {
            Object commandsObj = map.get("commands");
            if (commandsObj instanceof java.util.List) {
                java.util.List<?> commandsList = (java.util.List<?>) commandsObj;
                for (Object cmdObj : commandsList) {
                    // Commands are stored as text in list order and are not checked here.
                    rews.commands.add(cmdObj.toString());
                }
            }
        }

        return rews;
    }

    /**
     * Get the number of completed prestige quests for a player
     * @param playerObj The player object
     * @return The number of completed prestige quests
     */
    public static int getCompletedPrestigeQuestCount(Object playerObj) {
        // A null argument gives 0, the same as a non-player or a player with no completed prestige
        // quests.
        if (playerObj == null) {
            return 0;
        }

        Entity entity = EntityWrapper.wrap(playerObj).getEntity();
        // Any Player subtype is accepted, so this check is looser than the ServerPlayer check in
        // resetPlayerPrestigeQuests.
        if (!(entity instanceof Player)) {
            return 0;
        }

        Player player = (Player) entity;
        return QuestManager.getCompletedPrestigeQuestCount(player);
    }

    /**
     * Reset all prestige quests for a player
     * @param playerObj The player object
     */
    public static void resetPlayerPrestigeQuests(Object playerObj) {
        if (playerObj == null) {
            return;
        }

        Entity entity = EntityWrapper.wrap(playerObj).getEntity();
        // Anything that is not a ServerPlayer, such as a client-side player, is ignored silently
        // and nothing is reset.
        if (!(entity instanceof ServerPlayer)) {
            return;
        }

        ServerPlayer serverPlayer = (ServerPlayer) entity;
        QuestManager.resetPlayerPrestigeQuests(serverPlayer);
    }
}
