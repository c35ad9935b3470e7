package com.renravia.tensurajs.capability;

import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Helper class providing utility methods for working with TensuraJS capabilities.
 */
public class TensuraJSCapabilityHelper {

    /**
     * Syncs player stats from TensuraPlayerCapability to TensuraJS capability.
     * @param player The player to sync
     */
    public static void syncPlayerStats(Player player) {
        // Like every helper here, this does nothing, or returns an empty value, when the player
        // lacks the capability.
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return;

        TensuraPlayerCapability.getFrom(player).ifPresent(tensuraPlayer -> {
            // Stats are rebuilt on each sync, so any key not written here is dropped; race is left
            // out when the player has none.
            CompoundTag stats = new CompoundTag();
            stats.m_128347_("aura", tensuraPlayer.getAura());
            stats.m_128347_("base_aura", tensuraPlayer.getBaseAura());
            if (tensuraPlayer.getRace() != null) {
                stats.m_128359_("race", tensuraPlayer.getRace().toString());
            }
            tensuraJS.setPlayerStats(stats);
        });
    }

    /**
     * Loads cached player stats from TensuraJS capability.
     * @param player The player to load stats for
     */
    public static void loadPlayerStats(Player player) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return;

        CompoundTag stats = tensuraJS.getPlayerStats();
        // Nothing is cached yet, so the player's current aura values are left untouched.
        if (stats.m_128456_()) return;

        // Only aura and base aura are restored; the race string written by syncPlayerStats is not
        // read back.
        TensuraPlayerCapability.getFrom(player).ifPresent(tensuraPlayer -> {
            if (stats.m_128441_("aura")) {
                tensuraPlayer.setAura(stats.m_128459_("aura"));
            }
            if (stats.m_128441_("base_aura")) {
                tensuraPlayer.setBaseAura(stats.m_128459_("base_aura"), null);
            }
        });
    }

    /**
     * Stores custom script data for a player.
     * @param player The player to store data for
     * @param scriptId The script identifier
     * @param key The data key
     * @param value The data value
     */
    public static void storeCustomData(Player player, String scriptId, String key, Object value) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return;

        // The script's compound is read, one entry is added, and it is stored back with setTag, so
        // the script's other keys are kept.
        CompoundTag scriptData = tensuraJS.getTag(scriptId);
        // Only these exact types are stored. Null, Long, Float and other types are dropped without
        // error, yet the compound is still written back.
        if (value instanceof String) {
            scriptData.m_128359_(key, (String) value);
        } else if (value instanceof Integer) {
            scriptData.m_128405_(key, (Integer) value);
        } else if (value instanceof Double) {
            scriptData.m_128347_(key, (Double) value);
        } else if (value instanceof Boolean) {
            scriptData.m_128379_(key, (Boolean) value);
        } else if (value instanceof UUID) {
            scriptData.m_128362_(key, (UUID) value);
        } else if (value instanceof CompoundTag) {
            scriptData.m_128365_(key, (CompoundTag) value);
        }
        tensuraJS.setTag(scriptId, scriptData);
    }

    /**
     * Retrieves custom script data for a player.
     * @param player The player to get data for
     * @param scriptId The script identifier
     * @param key The data key
     * @param type The expected type (String.class, Integer.class, etc.)
     * @return The stored value, or null if the type is not supported or the capability is missing
     */
    public static Object getCustomData(Player player, String scriptId, String key, Class<?> type) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return null;

        CompoundTag scriptData = tensuraJS.getTag(scriptId);

        // The type must be the exact boxed class; int.class or any other class falls through to
        // null.
        if (type == String.class) {
            return scriptData.m_128461_(key);
        } else if (type == Integer.class) {
            return scriptData.m_128451_(key);
        } else if (type == Double.class) {
            return scriptData.m_128459_(key);
        } else if (type == Boolean.class) {
            return scriptData.m_128471_(key);
        } else if (type == UUID.class) {
            return scriptData.m_128342_(key);
        } else if (type == CompoundTag.class) {
            return scriptData.m_128469_(key);
        }

        return null;
    }

    /**
     * Stores skill data for a player.
     * @param player The player to store data for
     * @param skillId The skill identifier
     * @param skillName The skill name
     * @param level Current skill level
     * @param unlocked Whether the skill is unlocked
     */
    public static void storeSkillData(Player player, String skillId, String skillName, int level, boolean unlocked) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return;

        CompoundTag skillData = new CompoundTag();
        skillData.m_128359_("name", skillName);
        skillData.m_128405_("level", level);
        skillData.m_128379_("unlocked", unlocked);
        // Wall-clock milliseconds at store time. Each call replaces the skill's whole entry, so
        // fields not set here are lost.
        skillData.m_128356_("timestamp", System.currentTimeMillis());

        tensuraJS.setSkillData(skillId, skillData);
    }

    /**
     * Retrieves skill data for a player.
     * @param player The player to get data for
     * @param skillId The skill identifier
     * @return The skill data compound tag
     */
    public static CompoundTag getSkillData(Player player, String skillId) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return new CompoundTag();

        return tensuraJS.getSkillData(skillId);
    }

    /**
     * Gets all skill IDs for a player.
     * @param player The player to get skills for
     * @return Set of skill IDs
     */
    public static Set<String> getAllSkillIds(Player player) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return Set.of();

        // setSkillData stores entries under "skills", so the keys of that compound are the skill
        // ids.
        CompoundTag skillsData = tensuraJS.getTag("skills");
        return skillsData.m_128431_();
    }

    /**
     * Stores race-specific data for a player.
     * @param player The player to store data for
     * @param raceId The race identifier
     * @param raceName The race name
     * @param customData Custom race data
     */
    public static void storeRaceData(Player player, String raceId, String raceName, CompoundTag customData) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return;

        CompoundTag raceData = new CompoundTag();
        raceData.m_128359_("name", raceName);
        raceData.m_128356_("timestamp", System.currentTimeMillis());

        // Custom keys are copied after name and timestamp, so a custom "name" or "timestamp"
        // overrides them.
        if (customData != null) {
            for (String key : customData.m_128431_()) {
                raceData.m_128365_(key, customData.m_128423_(key).m_6426_());
            }
        }

        tensuraJS.setRaceData(raceId, raceData);
    }

    /**
     * Retrieves race data for a player.
     * @param player The player to get data for
     * @param raceId The race identifier
     * @return The race data compound tag
     */
    public static CompoundTag getRaceData(Player player, String raceId) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return new CompoundTag();

        return tensuraJS.getRaceData(raceId);
    }

    /**
     * Stores ally tree information for a player.
     * @param player The owner player
     * @param ownerUUID The ally tree owner UUID (can be null)
     * @param allies Set of ally UUIDs
     * @param isRoot Whether this player is the root of the tree
     */
    public static void storeAllyTreeData(Player player, UUID ownerUUID, Set<UUID> allies, boolean isRoot) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return;

        CompoundTag allyData = new CompoundTag();
        // A missing owner is stored as an empty string, not left out, so readers must test for ""
        // before parsing it as a UUID.
        allyData.m_128359_("owner", ownerUUID != null ? ownerUUID.toString() : "");
        allyData.m_128379_("is_root", isRoot);
        // allies must not be null. Ids go under "ally_0", "ally_1" and so on in the set's
        // iteration order; for example, three allies give ally_0 to ally_2 and ally_count 3.
        allyData.m_128405_("ally_count", allies.size());
        allyData.m_128356_("timestamp", System.currentTimeMillis());

        CompoundTag alliesTag = new CompoundTag();
        int index = 0;
        for (UUID ally : allies) {
            alliesTag.m_128359_("ally_" + index, ally.toString());
            index++;
        }
        allyData.m_128365_("allies", alliesTag);

        tensuraJS.setAllyTreeData(allyData);
    }

    /**
     * Retrieves ally tree data for a player.
     * @param player The player to get data for
     * @return The ally tree data compound tag
     */
    public static CompoundTag getAllyTreeData(Player player) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return new CompoundTag();

        return tensuraJS.getAllyTreeData();
    }

    /**
     * Stores ownership data for a player.
     * @param player The player to store data for
     * @param ownerUUID The owner UUID (can be null)
     * @param permanent Whether ownership is permanent
     */
    public static void storeOwnershipData(Player player, UUID ownerUUID, boolean permanent) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return;

        CompoundTag ownershipData = new CompoundTag();
        ownershipData.m_128359_("owner", ownerUUID != null ? ownerUUID.toString() : "");
        ownershipData.m_128379_("permanent", permanent);
        ownershipData.m_128356_("timestamp", System.currentTimeMillis());

        // Ownership sits in the generic key space under "ownership", so it also shows through
        // getTag and getTagKeys.
        tensuraJS.setTag("ownership", ownershipData);
    }

    /**
     * Retrieves ownership data for a player.
     * @param player The player to get data for
     * @return The ownership data compound tag
     */
    public static CompoundTag getOwnershipData(Player player) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return new CompoundTag();

        return tensuraJS.getTag("ownership");
    }

    /**
     * Checks if a player has any TensuraJS data stored.
     * @param player The player to check
     * @return true if any data is stored
     */
    public static boolean hasAnyData(Player player) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        return tensuraJS != null && !tensuraJS.isEmpty();
    }

    /**
     * Gets a summary of all stored data.
     * @param player The player to summarize
     * @return CompoundTag containing summary information
     */
    public static CompoundTag getDataSummary(Player player) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS == null) return new CompoundTag();

        CompoundTag summary = new CompoundTag();
        summary.m_128405_("total_keys", tensuraJS.getAllKeys().size());
        // This is the text-form byte count from getDataSize, not the saved size.
        summary.m_128405_("data_size", tensuraJS.getDataSize());
        // Races and skills are checked by reading their container keys directly through getTag.
        summary.m_128379_("has_skills", !tensuraJS.getTag("skills").m_128456_());
        summary.m_128379_("has_races", !tensuraJS.getTag("races").m_128456_());
        summary.m_128379_("has_ally_tree", !tensuraJS.getAllyTreeData().m_128456_());
        summary.m_128379_("has_player_stats", !tensuraJS.getPlayerStats().m_128456_());

        return summary;
    }

    /**
     * Clears all TensuraJS data for a player.
     * @param player The player to clear data for
     */
    public static void clearAllData(Player player) {
        ITensuraJSCapability tensuraJS = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraJS != null) {
            // Clears everything, including stats, races, skills, the ally tree and script data.
            tensuraJS.clear();
        }
    }
}
