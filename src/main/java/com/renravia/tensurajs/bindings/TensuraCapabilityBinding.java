package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.capability.ITensuraJSCapability;
import com.renravia.tensurajs.capability.TensuraJSCapabilities;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;

/**
 * Generic capability bindings for scripts
 * Stores script data on players via capabilities
 */
public class TensuraCapabilityBinding {
    
    private static final String KEY = "xy";
    
    /**
     * Get the capability from an entity
     * Returns null if entity doesn't have the capability or isn't a player
     */
    public static ITensuraJSCapability getCapability(Object entityObj) {
        if (entityObj == null) {
            return null;
        }
        
        // Scripts may pass wrapped or raw entities. Everything below works on the unwrapped
        // Entity.
        EntityWrapper entityWrapper = EntityWrapper.wrap(entityObj);
        Entity entity = entityWrapper.getEntity();
        
        // Only players can have TensuraJS capabilities
        if (entity instanceof Player) {
            // This can still be null for a player without the capability attached.
            return TensuraJSCapabilities.getCapabilityOrNull((Player) entity);
        }
        
        return null;
    }
    
    // ===== String Operations =====
    
    public static void setString(Object entity, String key, String value) {
        // This pattern applies to every setter below: without a capability the write is silently
        // dropped and nothing reports it.
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setString(key, value);
        }
    }
    
    public static String getString(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        // Returns "" rather than null, so a missing capability looks the same as an empty stored
        // value.
        return cap != null ? cap.getString(key) : "";
    }
    
    // ===== Integer Operations =====
    
    public static void setInt(Object entity, String key, int value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setInt(key, value);
        }
    }
    
    public static int getInt(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        // 0 is also what a missing capability returns, so it cannot be told apart from a stored 0.
        return cap != null ? cap.getInt(key) : 0;
    }
    
    // ===== Double Operations =====
    
    public static void setDouble(Object entity, String key, double value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setDouble(key, value);
        }
    }
    
    public static double getDouble(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        return cap != null ? cap.getDouble(key) : 0.0;
    }
    
    // ===== Boolean Operations =====
    
    public static void setBoolean(Object entity, String key, boolean value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setBoolean(key, value);
        }
    }
    
    public static boolean getBoolean(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        // False without a capability, which matches an unset flag.
        return cap != null ? cap.getBoolean(key) : false;
    }
    
    // ===== UUID Operations =====
    
    public static void setUUID(Object entity, String key, UUID value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setUUID(key, value);
        }
    }
    
    public static UUID getUUID(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        // This getter returns null without a capability, unlike the others, which return empty or
        // zero defaults.
        return cap != null ? cap.getUUID(key) : null;
    }
    
    // ===== NBT Operations =====
    
    public static void setTag(Object entity, String key, CompoundTag value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setTag(key, value);
        }
    }
    
    public static CompoundTag getTag(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        // A fresh tag on each call. Edits to it are not stored anywhere, so changes must go
        // through setTag.
        return cap != null ? cap.getTag(key) : new CompoundTag();
    }
    
    public static boolean hasTag(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        // False when there is no capability, consistent with the getters' empty defaults.
        return cap != null && cap.hasTag(key);
    }
    
    public static void removeTag(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.removeTag(key);
        }
    }
    
    public static Set<String> getTagKeys(Object entity) {
        ITensuraJSCapability cap = getCapability(entity);
        // Set.of() is immutable, so callers cannot add to the returned set when there is no
        // capability.
        return cap != null ? cap.getTagKeys() : Set.of();
    }
    
    // ===== Key Operations =====
    
    public static boolean hasKey(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        return cap != null && cap.hasKey(key);
    }
    
    public static void removeKey(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.removeKey(key);
        }
    }
    
    public static Set<String> getAllKeys(Object entity) {
        ITensuraJSCapability cap = getCapability(entity);
        return cap != null ? cap.getAllKeys() : Set.of();
    }
    
    // ===== Utility =====
    
    public static void clear(Object entity) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.clear();
        }
    }
    
    public static CompoundTag getRawData(Object entity) {
        ITensuraJSCapability cap = getCapability(entity);
        return cap != null ? cap.getRawData() : new CompoundTag();
    }
    
    public static void setRawData(Object entity, CompoundTag data) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setRawData(data);
        }
    }
    
    /**
     * Copy all data from the first entity's capability into the second entity's capability
     */
    public static void copyFrom(Object sourceEntity, Object targetEntity) {
        // Source and target are resolved separately. Both must be players with the capability.
        ITensuraJSCapability sourceCap = getCapability(sourceEntity);
        ITensuraJSCapability targetCap = getCapability(targetEntity);
        
        // If either side lacks a capability the copy is skipped without any error or log.
        if (sourceCap != null && targetCap != null) {
            targetCap.copyFrom(sourceCap);
        }
    }
    
    /**
     * Merge data from the first entity's capability into the second entity's capability
     */
    public static void mergeFrom(Object sourceEntity, Object targetEntity) {
        ITensuraJSCapability sourceCap = getCapability(sourceEntity);
        ITensuraJSCapability targetCap = getCapability(targetEntity);
        
        // Same rules as copyFrom. Which keys win on conflict is left to the capability's
        // mergeFrom.
        if (sourceCap != null && targetCap != null) {
            targetCap.mergeFrom(sourceCap);
        }
    }
    
    // ===== Performance Metrics =====
    
    /**
     * Get the size of the capability data for an entity
     * Returns 0 if the entity has no capability
     */
    public static int getDataSize(Object entity) {
        ITensuraJSCapability cap = getCapability(entity);
        // 0 without a capability, which keeps this consistent with isEmpty returning true.
        return cap != null ? cap.getDataSize() : 0;
    }
    
    /**
     * Check if capability data is empty
     * Also true if the entity has no capability
     */
    public static boolean isEmpty(Object entity) {
        ITensuraJSCapability cap = getCapability(entity);
        // Reports true for entities that can never hold data, not only for empty players.
        return cap == null || cap.isEmpty();
    }
    
    // ===== String Array Operations =====
    
    /**
     * Store a string array on an entity
     */
    public static void setStringArray(Object entity, String key, String[] values) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setStringArray(key, values);
        }
    }
    
    /**
     * Retrieve a string array from an entity
     * Returns an empty array if the entity has no capability
     */
    public static String[] getStringArray(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        // A new zero-length array each call, so callers may modify it freely.
        return cap != null ? cap.getStringArray(key) : new String[0];
    }
    
    // ===== Integer Array Operations =====
    
    /**
     * Store an integer array on an entity
     */
    public static void setIntArray(Object entity, String key, int[] values) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setIntArray(key, values);
        }
    }
    
    /**
     * Retrieve an integer array from an entity
     * Returns an empty array if the entity has no capability
     */
    public static int[] getIntArray(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        return cap != null ? cap.getIntArray(key) : new int[0];
    }
    
    // ===== Double Array Operations =====
    
    /**
     * Store a double array on an entity
     */
    public static void setDoubleArray(Object entity, String key, double[] values) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setDoubleArray(key, values);
        }
    }
    
    /**
     * Retrieve a double array from an entity
     * Returns an empty array if the entity has no capability
     */
    public static double[] getDoubleArray(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        return cap != null ? cap.getDoubleArray(key) : new double[0];
    }
    
    // ===== Convenience Methods for Common Operations =====
    
    /**
     * Add a string to a list
     */
    public static void addToStringList(Object entity, String key, String value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            // Dropped without a capability, like every other write in this class.
            cap.addToStringList(key, value);
        }
    }
    
    /**
     * Remove a string from a list
     */
    public static void removeFromStringList(Object entity, String key, String value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.removeFromStringList(key, value);
        }
    }
    
    /**
     * Get a string list
     * Returns an empty array if the entity has no capability
     */
    public static String[] getStringList(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        // Returns an empty array rather than null, so script loops need no guard.
        return cap != null ? cap.getStringList(key) : new String[0];
    }
    
    // ===== Integer List Operations =====
    
    /**
     * Add an integer to a list
     */
    public static void addToIntList(Object entity, String key, int value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.addToIntList(key, value);
        }
    }
    
    /**
     * Remove an integer from a list
     */
    public static void removeFromIntList(Object entity, String key, int value) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.removeFromIntList(key, value);
        }
    }
    
    /**
     * Get an integer list
     * Returns an empty array if the entity has no capability
     */
    public static int[] getIntList(Object entity, String key) {
        ITensuraJSCapability cap = getCapability(entity);
        return cap != null ? cap.getIntList(key) : new int[0];
    }
    
    // ===== Structured Data Namespacing =====
    
    /**
     * Store race-specific data in a dedicated namespace
     */
    public static void setRaceData(Object entity, String raceId, CompoundTag data) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setRaceData(raceId, data);
        }
    }
    
    /**
     * Get race-specific data from a dedicated namespace
     * Returns an empty CompoundTag if the entity has no capability
     */
    public static CompoundTag getRaceData(Object entity, String raceId) {
        ITensuraJSCapability cap = getCapability(entity);
        // A detached empty tag. Writing into it does not create race data, so use setRaceData.
        return cap != null ? cap.getRaceData(raceId) : new CompoundTag();
    }
    
    /**
     * Store skill-specific data in a dedicated namespace
     */
    public static void setSkillData(Object entity, String skillId, CompoundTag data) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setSkillData(skillId, data);
        }
    }
    
    /**
     * Get skill-specific data from a dedicated namespace
     * Returns an empty CompoundTag if the entity has no capability
     */
    public static CompoundTag getSkillData(Object entity, String skillId) {
        ITensuraJSCapability cap = getCapability(entity);
        // A detached empty tag, like getRaceData. Changes must go back through setSkillData.
        return cap != null ? cap.getSkillData(skillId) : new CompoundTag();
    }
    
    // ===== Ally Tree System =====

    /**
     * Store the entire ally tree for a player
     */
    public static void setAllyTreeData(Object entity, CompoundTag treeData) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setAllyTreeData(treeData);
        }
    }

    /**
     * Get the entire ally tree for a player
     * Returns an empty CompoundTag if the entity has no capability
     */
    public static CompoundTag getAllyTreeData(Object entity) {
        ITensuraJSCapability cap = getCapability(entity);
        // A detached empty tag without a capability. Modifying it stores nothing.
        return cap != null ? cap.getAllyTreeData() : new CompoundTag();
    }

    // ===== Player Stats System =====

    /**
     * Store helper stats for a player
     */
    public static void setPlayerStats(Object entity, CompoundTag statsData) {
        ITensuraJSCapability cap = getCapability(entity);
        if (cap != null) {
            cap.setPlayerStats(statsData);
        }
    }

    /**
     * Get helper stats for a player
     * Returns an empty CompoundTag if the entity has no capability
     */
    public static CompoundTag getPlayerStats(Object entity) {
        ITensuraJSCapability cap = getCapability(entity);
        // A detached empty tag without a capability. Stats must be written back with
        // setPlayerStats.
        return cap != null ? cap.getPlayerStats() : new CompoundTag();
    }
}
