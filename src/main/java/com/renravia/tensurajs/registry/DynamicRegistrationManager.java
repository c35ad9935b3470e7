/*
 * Keeps custom races and skills in two thread-safe in-memory maps, keyed by the ID exactly as
 * passed. Registration calls return true or false, log the outcome, and never throw. The lookup,
 * check and listing methods read only these maps. Its ManasSkill overload is different: it writes
 * into the Forge skill registry under the tensurajs namespace and does not touch either map.
 */
package com.renravia.tensurajs.registry;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

import obf.CustomRace;
import obf.CustomSkill;

/**
 * Dynamic registration manager for TensuraJS races and skills
 */
public class DynamicRegistrationManager {
    /**
     * A second registration with the same ID replaces the earlier entry. The key is the bare ID;
     * the tensurajs: prefix only appears in log lines.
     */
    private static final Map<String, CustomRace> REGISTERED_RACES = new ConcurrentHashMap<>();
    private static final Map<String, CustomSkill> REGISTERED_SKILLS = new ConcurrentHashMap<>();
    
    /**
     * Register a custom race dynamically
     */
    public static boolean registerRace(String raceId, CustomRace race) {
        // ConcurrentHashMap rejects null keys and values, so this check reports the problem and
        // returns false before put could throw a NullPointerException.
        if (raceId == null || race == null) {
            System.err.println("[TensuraJS] Cannot register race: raceId or race is null");
            return false;
        }
        
        try {
            // Store the race for later use
            REGISTERED_RACES.put(raceId, race);
            
            System.out.println("[TensuraJS] ✓ Stored custom race: tensurajs:" + raceId);
            return true;
            
        } catch (Exception e) {
            System.err.println("[TensuraJS] ✗ Error registering race " + raceId + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Register a custom skill dynamically
     */
    public static boolean registerSkill(String skillId, CustomSkill skill) {
        // Same null guard as for races, for the same ConcurrentHashMap reason.
        if (skillId == null || skill == null) {
            System.err.println("[TensuraJS] Cannot register skill: skillId or skill is null");
            return false;
        }
        
        try {
            // Store the skill for later use
            REGISTERED_SKILLS.put(skillId, skill);
            
            System.out.println("[TensuraJS] ✓ Stored custom skill: tensurajs:" + skillId);
            return true;
            
        } catch (Exception e) {
            System.err.println("[TensuraJS] ✗ Error registering skill " + skillId + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Register a ManasSkill dynamically
     */
    public static boolean registerSkill(String skillId, ManasSkill skill) {
        // CustomSkill values are returned as ManasSkill elsewhere, so CustomSkill is the more
        // specific type. A CustomSkill argument therefore binds to the map-storing overload above,
        // and this one runs only for arguments statically typed as other ManasSkill values.
        if (skillId == null || skill == null) {
            System.err.println("[TensuraJS] Cannot register ManasSkill: skillId or skill is null");
            return false;
        }
        
        try {
            // Try to register to the actual Minecraft skill registry
            IForgeRegistry<ManasSkill> skillRegistry = SkillAPI.getSkillRegistry();
            // When the registry is unavailable, nothing is stored locally either, so
            // isSkillRegistered stays false for this ID.
            if (skillRegistry != null) {
                // For example, skillId "fire_bolt" becomes tensurajs:fire_bolt. An invalid ID or a
                // failing register call throws, and the catch below turns that into false.
                ResourceLocation skillLocation = new ResourceLocation("tensurajs", skillId);
                skillRegistry.register(skillLocation, skill);
                System.out.println("[TensuraJS] ✓ Successfully registered ManasSkill: tensurajs:" + skillId);
                return true;
            } else {
                System.err.println("[TensuraJS] ✗ Skill registry not available");
                return false;
            }
        } catch (Exception e) {
            System.err.println("[TensuraJS] ✗ Error registering ManasSkill " + skillId + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Get a registered race by ID
     */
    public static CustomRace getRegisteredRace(String raceId) {
        return REGISTERED_RACES.get(raceId);
    }
    
    /**
     * Get a registered skill by ID
     */
    public static CustomSkill getRegisteredSkill(String skillId) {
        return REGISTERED_SKILLS.get(skillId);
    }
    
    /**
     * Check if a race is registered
     */
    public static boolean isRaceRegistered(String raceId) {
        return REGISTERED_RACES.containsKey(raceId);
    }
    
    /**
     * Check if a skill is registered
     */
    public static boolean isSkillRegistered(String skillId) {
        return REGISTERED_SKILLS.containsKey(skillId);
    }
    
    /**
     * Get all registered race IDs
     */
    public static String[] getRegisteredRaceIds() {
        // The returned array is a snapshot, so later registrations or clears do not change it.
        return REGISTERED_RACES.keySet().toArray(new String[0]);
    }
    
    /**
     * Get all registered skill IDs
     */
    public static String[] getRegisteredSkillIds() {
        return REGISTERED_SKILLS.keySet().toArray(new String[0]);
    }
    
    /**
     * Clear all registrations
     */
    public static void clearAllRegistrations() {
        // Only the two local maps are emptied; skills already pushed into the Forge registry by
        // the ManasSkill overload stay there.
        REGISTERED_RACES.clear();
        REGISTERED_SKILLS.clear();
        System.out.println("[TensuraJS] Cleared all dynamic registrations");
    }
}
