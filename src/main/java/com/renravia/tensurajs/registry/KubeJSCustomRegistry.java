package com.renravia.tensurajs.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import obf.CustomRace;
import obf.CustomSkill;

/**
 * Registry for KubeJS custom races and skills
 */
public class KubeJSCustomRegistry {
    /**
     * ConcurrentHashMap rejects null, and no method here checks for it. A null ID or value throws
     * NullPointerException to the caller, including from get, containsKey and remove.
     */
    private static final Map<String, CustomRace> CUSTOM_RACES = new ConcurrentHashMap<>();
    private static final Map<String, CustomSkill> CUSTOM_SKILLS = new ConcurrentHashMap<>();
    
    /**
     * Register a custom race
     */
    public static void registerRace(String id, CustomRace race) {
        // Registering an existing ID replaces the earlier race without notice.
        CUSTOM_RACES.put(id, race);
        System.out.println("[TensuraJS] Registered custom race: " + id);
    }
    
    /**
     * Get a custom race by ID
     */
    public static CustomRace getRace(String id) {
        return CUSTOM_RACES.get(id);
    }
    
    /**
     * Get all custom races
     */
    public static List<CustomRace> getCustomRaces() {
        // Returns a snapshot copy in unspecified order; editing the list does not change the
        // registry.
        return new ArrayList<>(CUSTOM_RACES.values());
    }
    
    /**
     * Check if a race exists
     */
    public static boolean hasRace(String id) {
        return CUSTOM_RACES.containsKey(id);
    }
    
    /**
     * Unregister a race
     */
    public static void unregisterRace(String id) {
        // Logs even when the ID was not present.
        CUSTOM_RACES.remove(id);
        System.out.println("[TensuraJS] Unregistered custom race: " + id);
    }
    
    /**
     * Register a custom skill
     */
    public static void registerSkill(String id, CustomSkill skill) {
        CUSTOM_SKILLS.put(id, skill);
        System.out.println("[TensuraJS] Registered custom skill: " + id);
    }
    
    /**
     * Get a custom skill by ID
     */
    public static CustomSkill getSkill(String id) {
        return CUSTOM_SKILLS.get(id);
    }
    
    /**
     * Get all custom skills
     */
    public static List<CustomSkill> getCustomSkills() {
        return new ArrayList<>(CUSTOM_SKILLS.values());
    }
    
    /**
     * Check if a skill exists
     */
    public static boolean hasSkill(String id) {
        return CUSTOM_SKILLS.containsKey(id);
    }
    
    /**
     * Unregister a skill
     */
    public static void unregisterSkill(String id) {
        CUSTOM_SKILLS.remove(id);
        System.out.println("[TensuraJS] Unregistered custom skill: " + id);
    }
    
    /**
     * Get the total number of registered custom races
     */
    public static int getTotalCustomRaces() {
        return CUSTOM_RACES.size();
    }
    
    /**
     * Get the total number of registered custom skills
     */
    public static int getTotalCustomSkills() {
        return CUSTOM_SKILLS.size();
    }
    
    /**
     * Get all registered race names
     */
    public static List<String> getAllRaceNames() {
        // Names are the IDs exactly as registered, copied into a new list.
        return new ArrayList<>(CUSTOM_RACES.keySet());
    }
    
    /**
     * Get all registered skill names
     */
    public static List<String> getAllSkillNames() {
        return new ArrayList<>(CUSTOM_SKILLS.keySet());
    }
    
    /**
     * Clear all custom registrations
     */
    public static void clearAll() {
        // Races are cleared before skills, so a reader in between can see no races but the old
        // skills.
        CUSTOM_RACES.clear();
        CUSTOM_SKILLS.clear();
        System.out.println("[TensuraJS] Cleared all custom registrations");
    }
    
    /**
     * Clear all races
     */
    public static void clearRaces() {
        CUSTOM_RACES.clear();
        System.out.println("[TensuraJS] Cleared all custom races");
    }
    
    /**
     * Clear all skills
     */
    public static void clearSkills() {
        CUSTOM_SKILLS.clear();
        System.out.println("[TensuraJS] Cleared all custom skills");
    }
}
