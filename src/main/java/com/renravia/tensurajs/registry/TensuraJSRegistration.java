package com.renravia.tensurajs.registry;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

import obf.CustomRace;
import obf.CustomSkill;

/**
 * Main registration system for TensuraJS custom content
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.MOD)
public class TensuraJSRegistration {
    /**
     * Pending maps hold entries waiting for the RegisterEvent. Registered maps hold entries that
     * reached a Forge registry. All keys are normalized IDs without a namespace.
     */
    private static final Map<String, CustomRace> PENDING_RACES = new ConcurrentHashMap<>();
    private static final Map<String, CustomSkill> PENDING_SKILLS = new ConcurrentHashMap<>();
    private static final Map<String, CustomRace> REGISTERED_RACES = new ConcurrentHashMap<>();
    private static final Map<String, CustomSkill> REGISTERED_SKILLS = new ConcurrentHashMap<>();
    
    /**
     * Initialize the registration system
     */
    public static void register() {
        System.out.println("[TensuraJS] Registration system initialized");
    }
    
    /**
     * Queue a custom race for registration
     */
    public static boolean registerRace(String raceId, CustomRace race) {
        // Races are never registered directly. They reach the race registry only through
        // onRegister, so a race queued after that event stays in PENDING_RACES.
        try {
            // Throws IllegalArgumentException for null, empty or namespace-only IDs, which the
            // catch turns into false.
            String cleanId = normalizeId(raceId);
            PENDING_RACES.put(cleanId, race);
            System.out.println("[TensuraJS] Queued race for registration: " + cleanId);
            return true;
        } catch (Exception e) {
            System.err.println("[TensuraJS] Failed to queue race " + raceId + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Register a custom skill, queueing it if direct registration is not possible
     */
    public static boolean registerSkill(String skillId, CustomSkill skill) {
        try {
            String cleanId = normalizeId(skillId);
            
            // Try to register directly first
            if (registerSkillDirectly(cleanId, skill)) {
                return true;
            }
            
            // If direct registration fails, queue for later
            PENDING_SKILLS.put(cleanId, skill);
            System.out.println("[TensuraJS] Queued skill for registration: " + cleanId);
            return true;
        } catch (Exception e) {
            System.err.println("[TensuraJS] Failed to queue skill " + skillId + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Try to register a skill directly using SkillAPI
     */
    public static boolean registerSkillDirectly(String skillId, CustomSkill skill) {
        try {
            // Get the skill registry directly
            IForgeRegistry<ManasSkill> skillRegistry = SkillAPI.getSkillRegistry();
            if (skillRegistry == null) {
                return false;
            }
            
            // Check if already registered
            ResourceLocation skillLoc = new ResourceLocation("tensurajs", skillId);
            if (skillRegistry.containsKey(skillLoc)) {
                System.out.println("[TensuraJS] Skill already registered: " + skillId);
                // Records this instance locally without replacing the registry entry, so getSkill
                // may return a different object than the registry holds.
                REGISTERED_SKILLS.put(skillId, skill);
                return true;
            }
            
            // Try to register directly
            try {
                // Only IllegalStateException is treated as a frozen registry. Any other exception
                // reaches the outer catch, which also returns false.
                skillRegistry.register(skillLoc, skill);
                REGISTERED_SKILLS.put(skillId, skill);
                System.out.println("[TensuraJS] Successfully registered skill directly: " + skillId);
                return true;
            } catch (IllegalStateException e) {
                // Registry is frozen, return false to queue for later
                System.out.println("[TensuraJS] Registry frozen, queueing skill for next opportunity: " + skillId);
                return false;
            }
        } catch (Exception e) {
            System.err.println("[TensuraJS] Error registering skill directly: " + e.getMessage());
            // Returning false lets the caller queue the skill for the register event
            return false;
        }
    }
    
    /**
     * Forge event handler for actual registration
     */
    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // Register races
        if (event.getRegistryKey().equals(TensuraRaces.RACE_REGISTRY.get().getRegistryKey())) {
            // RegisterEvent fires once per registry, so races are drained only on the race
            // registry's event.
            for (Map.Entry<String, CustomRace> entry : PENDING_RACES.entrySet()) {
                try {
                    String id = entry.getKey();
                    CustomRace race = entry.getValue();
                    
                    System.out.println("[TensuraJS] DEBUG: Creating ResourceLocation for race ID: '" + id + "'");
                    // Throws for IDs with characters a ResourceLocation path does not allow, such
                    // as a second colon left by normalizeId. The catch skips only that entry.
                    ResourceLocation raceLoc = new ResourceLocation("tensurajs", id);
                    System.out.println("[TensuraJS] DEBUG: Created ResourceLocation: " + raceLoc);
                    // The supplier returns the captured instance, so the object in
                    // REGISTERED_RACES is the one the registry holds.
                    event.register(TensuraRaces.RACE_REGISTRY.get().getRegistryKey(), raceLoc, () -> race);
                    REGISTERED_RACES.put(id, race);
                    
                    System.out.println("[TensuraJS] Successfully registered race: " + id);
                } catch (Exception e) {
                    System.err.println("[TensuraJS] Failed to register race " + entry.getKey() + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Cleared after the loop, so failed entries are dropped rather than retried.
            PENDING_RACES.clear();
        }
        
        // Register skills
        if (event.getRegistryKey().equals(SkillAPI.getSkillRegistry().getRegistryKey())) {
            for (Map.Entry<String, CustomSkill> entry : PENDING_SKILLS.entrySet()) {
                try {
                    String id = entry.getKey();
                    CustomSkill skill = entry.getValue();
                    
                    ResourceLocation skillLoc = new ResourceLocation("tensurajs", id);
                    event.register(SkillAPI.getSkillRegistry().getRegistryKey(), skillLoc, () -> skill);
                    REGISTERED_SKILLS.put(id, skill);
                    
                    System.out.println("[TensuraJS] Successfully registered skill: " + id);
                } catch (Exception e) {
                    System.err.println("[TensuraJS] Failed to register skill " + entry.getKey() + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // As with races, skills that failed are dropped here.
            PENDING_SKILLS.clear();
        }
    }
    
    /**
     * Get a registered race by ID
     */
    public static Race getRace(String id) {
        // A null or empty ID throws IllegalArgumentException instead of returning null. Only
        // registered entries are found, not pending ones.
        String cleanId = normalizeId(id);
        CustomRace race = REGISTERED_RACES.get(cleanId);
        if (race != null) {
            return race;
        }
        return null;
    }
    
    /**
     * Get a registered skill by ID
     */
    public static ManasSkill getSkill(String id) {
        String cleanId = normalizeId(id);
        CustomSkill skill = REGISTERED_SKILLS.get(cleanId);
        if (skill != null) {
            return skill;
        }
        return null;
    }
    
    /**
     * Check if a race is registered
     */
    public static boolean isRaceRegistered(String id) {
        return REGISTERED_RACES.containsKey(normalizeId(id));
    }
    
    /**
     * Check if a skill is registered
     */
    public static boolean isSkillRegistered(String id) {
        return REGISTERED_SKILLS.containsKey(normalizeId(id));
    }
    
    /**
     * Get all registered race names (TensuraJS content only)
     */
    public static String[] getRegisteredRaceNames() {
        return REGISTERED_RACES.keySet().toArray(new String[0]);
    }
    
    /**
     * Get all registered skill names (TensuraJS content only)
     */
    public static String[] getRegisteredSkillNames() {
        return REGISTERED_SKILLS.keySet().toArray(new String[0]);
    }
    
    /**
     * Get the total number of registered races
     */
    public static int getTotalRegisteredRaces() {
        return REGISTERED_RACES.size();
    }
    
    /**
     * Get the total number of registered skills
     */
    public static int getTotalRegisteredSkills() {
        return REGISTERED_SKILLS.size();
    }
    
    /**
     * Get the number of pending races
     */
    public static int getPendingRaceCount() {
        return PENDING_RACES.size();
    }
    
    /**
     * Get the number of pending skills
     */
    public static int getPendingSkillCount() {
        return PENDING_SKILLS.size();
    }
    
    /**
     * Normalize an ID: lowercase it and strip any namespace prefix
     */
    private static String normalizeId(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("ID cannot be null or empty");
        }
        // Example: "TensuraJS:Fire_Spirit" becomes "tensurajs:fire_spirit", then "fire_spirit".
        // Any namespace is stripped, so "minecraft:fire_spirit" maps to the same key.
        String normalized = id.toLowerCase(Locale.ROOT);
        
        // Remove any namespace prefix like "tensurajs:"
        if (normalized.contains(":")) {
            // Only the text up to the first colon is removed: "a:b:c" becomes "b:c".
            normalized = normalized.substring(normalized.indexOf(":") + 1);
        }
        
        if (normalized.isEmpty()) {
            throw new IllegalArgumentException("ID cannot be empty after removing namespace");
        }
        
        return normalized;
    }
    
    /**
     * Clear all pending registrations
     */
    public static void clearPending() {
        PENDING_RACES.clear();
        PENDING_SKILLS.clear();
        System.out.println("[TensuraJS] Cleared all pending registrations");
    }
    
    /**
     * Get race by ResourceLocation from the race registry
     */
    public static Race getRaceFromRegistry(ResourceLocation resourceLocation) {
        // The location is not normalized, and lookups are not limited to the tensurajs namespace.
        return TensuraRaces.RACE_REGISTRY.get().getValue(resourceLocation);
    }
    
    /**
     * Get skill by ResourceLocation from the skill registry
     */
    public static ManasSkill getSkillFromRegistry(ResourceLocation resourceLocation) {
        return SkillAPI.getSkillRegistry().getValue(resourceLocation);
    }
}
