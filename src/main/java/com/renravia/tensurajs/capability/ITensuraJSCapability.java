/*
 * Declares a key-value store of typed player data that saves and loads as one CompoundTag through
 * INBTSerializable. Typed values, arrays, list operations, per-race and per-skill compounds, and
 * whole-store copy, merge and size queries all share one key space. A key written by one kind of
 * setter can therefore be overwritten or removed through another.
 */
package com.renravia.tensurajs.capability;

import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Interface for TensuraJS capability providing generic data storage
 * for any mod to store additional information on players.
 */
public interface ITensuraJSCapability extends INBTSerializable<CompoundTag> {

    // Basic data storage methods
    void setString(String key, String value);
    String getString(String key);

    void setInt(String key, int value);
    int getInt(String key);

    void setDouble(String key, double value);
    double getDouble(String key);

    void setBoolean(String key, boolean value);
    boolean getBoolean(String key);

    void setUUID(String key, UUID value);
    UUID getUUID(String key);

    void setLong(String key, long value);
    long getLong(String key);

    // NBT compound storage for complex data
    void setTag(String key, CompoundTag value);
    CompoundTag getTag(String key);

    boolean hasTag(String key);
    void removeTag(String key);
    Set<String> getTagKeys();

    // Array and list support
    void setStringArray(String key, String[] values);
    String[] getStringArray(String key);

    void setIntArray(String key, int[] values);
    int[] getIntArray(String key);

    void setDoubleArray(String key, double[] values);
    double[] getDoubleArray(String key);

    /**
     * In TensuraJSCapability these lists act as sets: adding a value that is already present
     * changes nothing, and removing drops every matching entry.
     */
    void addToStringList(String key, String value);
    void removeFromStringList(String key, String value);
    String[] getStringList(String key);

    void addToIntList(String key, int value);
    void removeFromIntList(String key, int value);
    int[] getIntList(String key);

    // Specialized data storage for common TensuraJS use cases
    void setRaceData(String raceId, CompoundTag raceData);
    CompoundTag getRaceData(String raceId);

    void setSkillData(String skillId, CompoundTag skillData);
    CompoundTag getSkillData(String skillId);

    void setAllyTreeData(CompoundTag allyData);
    CompoundTag getAllyTreeData();

    void setPlayerStats(CompoundTag stats);
    CompoundTag getPlayerStats();

    // Utility methods
    boolean hasKey(String key);
    void removeKey(String key);
    Set<String> getAllKeys();
    void clear();

    // Data management
    CompoundTag getRawData();
    void setRawData(CompoundTag data);
    void copyFrom(ITensuraJSCapability other);
    /**
     * copyFrom replaces the whole store, while mergeFrom overwrites only the top-level keys the
     * other store holds and keeps the rest.
     */
    void mergeFrom(ITensuraJSCapability other);

    // Size information
    int getDataSize();
    boolean isEmpty();
}
