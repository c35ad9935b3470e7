package com.renravia.tensurajs.registry;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.tensura.race.Race;

import java.util.HashMap;
import java.util.Map;

import obf.CustomRace;
import obf.CustomSkill;

/**
 * Custom registry manager for TensuraJS custom races and skills
 * Keeps registered entries in in-memory maps keyed by ID
 */
public class CustomRegistryManager {
    /**
     * Keys are stored exactly as passed, with no lowercasing or prefix stripping, so "Fire" and
     * "fire" are separate entries. A second put under the same ID replaces the first.
     */
    private static final Map<String, CustomRace> REGISTERED_RACES = new HashMap<>();
    private static final Map<String, CustomSkill> REGISTERED_SKILLS = new HashMap<>();
    
    /**
     * Initialize the registry system
     */
    public static void init() {
        // Only logs. The maps already exist from class loading, so registering does not depend on
        // this call.
        System.out.println("[TensuraJS] CustomRegistryManager initialized");
    }
    
    /**
     * Store a custom race under the given ID
     */
    public static boolean registerRace(String id, CustomRace race) {
        try {
            REGISTERED_RACES.put(id, race);
            System.out.println("[TensuraJS] ✓ Registered custom race: " + id);
            return true;
        } catch (Exception e) {
            System.err.println("[TensuraJS] ✗ Failed to register race " + id + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Store a custom skill under the given ID
     */
    public static boolean registerSkill(String id, CustomSkill skill) {
        try {
            REGISTERED_SKILLS.put(id, skill);
            System.out.println("[TensuraJS] ✓ Registered custom skill: " + id);
            return true;
        } catch (Exception e) {
            System.err.println("[TensuraJS] ✗ Failed to register skill " + id + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Get a registered race by ID
     */
    public static Race getRace(String id) {
        // Returns null for an unknown ID. The stored CustomRace comes back typed as Race.
        return REGISTERED_RACES.get(id);
    }
    
    /**
     * Get a registered skill by ID
     */
    public static ManasSkill getSkill(String id) {
        return REGISTERED_SKILLS.get(id);
    }
    
    /**
     * Get all registered race IDs
     */
    public static String[] getRegisteredRaceIds() {
        // The array is a fresh copy in HashMap order, not registration order.
        return REGISTERED_RACES.keySet().toArray(new String[0]);
    }
    
    /**
     * Get all registered skill IDs
     */
    public static String[] getRegisteredSkillIds() {
        return REGISTERED_SKILLS.keySet().toArray(new String[0]);
    }
    
    /**
     * Check if race is registered
     */
    public static boolean isRaceRegistered(String id) {
        return REGISTERED_RACES.containsKey(id);
    }
    
    /**
     * Check if skill is registered
     */
    public static boolean isSkillRegistered(String id) {
        return REGISTERED_SKILLS.containsKey(id);
    }
}
