/*
 * Keeps two script-filled registries of predicates, keyed by id: one decides whether a skill use
 * by an entity is blocked, the other whether a player's awakening is blocked. Registering under an
 * existing id replaces the earlier predicate. Each check runs the registered predicates in the
 * map's iteration order and reports blocked as soon as one returns true. A predicate that throws
 * is logged and treated as not blocking. Static helpers expose an entity's EP, a player's awakened
 * state and a skill's display name and registry id to scripts.
 */
package com.renravia.tensurajs.bindings;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.tensura.capability.ep.TensuraEPCapability;
import com.github.manasmods.tensura.capability.race.ITensuraPlayerCapability;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Blocking system bindings for scripts
 */
public class TensuraBlockingBinding {
    
    // Skill blocking: (skill_instance, user) -> should_block
    private static final Map<String, BiFunction<ManasSkillInstance, LivingEntity, Boolean>> SKILL_BLOCK_FUNCTIONS = new ConcurrentHashMap<>();
    
    // Awakening blocking: (player) -> should_block
    private static final Map<String, Function<Player, Boolean>> AWAKENING_BLOCK_FUNCTIONS = new ConcurrentHashMap<>();
    
    // === Skill Blocking ===
    
    /**
     * Register a skill blocker
     */
    public static void registerSkillBlocker(String id, BiFunction<ManasSkillInstance, LivingEntity, Boolean> blocker) {
        // ConcurrentHashMap throws NullPointerException on null keys or values, so null arguments
        // are rejected here and logged instead.
        if (id == null || blocker == null) {
            System.err.println("[TensuraJS] Cannot register skill blocker: null parameter");
            return;
        }
        
        // put overwrites, so registering "x" twice leaves only the second blocker active.
        SKILL_BLOCK_FUNCTIONS.put(id, blocker);
        System.out.println("[TensuraJS] Registered skill blocker: " + id);
    }
    
    /**
     * Register an awakening blocker
     */
    public static void registerAwakeningBlocker(String id, Function<Player, Boolean> blocker) {
        if (id == null || blocker == null) {
            System.err.println("[TensuraJS] Cannot register awakening blocker: null parameter");
            return;
        }
        
        AWAKENING_BLOCK_FUNCTIONS.put(id, blocker);
        System.out.println("[TensuraJS] Registered awakening blocker: " + id);
    }
    
    /**
     * Remove a skill blocker
     */
    public static void removeSkillBlocker(String id) {
        // An id that was never registered leaves the map unchanged, though the removal message is
        // still printed.
        SKILL_BLOCK_FUNCTIONS.remove(id);
        System.out.println("[TensuraJS] Removed skill blocker: " + id);
    }
    
    /**
     * Remove an awakening blocker
     */
    public static void removeAwakeningBlocker(String id) {
        AWAKENING_BLOCK_FUNCTIONS.remove(id);
        System.out.println("[TensuraJS] Removed awakening blocker: " + id);
    }
    
    /**
     * Check if a skill is blocked for a user
     */
    public static boolean isSkillBlocked(ManasSkillInstance skillInstance, LivingEntity user) {
        // Missing inputs mean nothing is blocked, and no blocker is called.
        if (skillInstance == null || user == null) {
            return false;
        }
        
        // Check all registered blockers
        for (var entry : SKILL_BLOCK_FUNCTIONS.entrySet()) {
            // Each blocker runs in its own try, so one failing script function is logged and the
            // loop moves on to the next blocker.
            try {
                Boolean shouldBlock = entry.getValue().apply(skillInstance, user);
                // A null result counts as not blocking; unboxing it directly would throw
                // NullPointerException.
                if (shouldBlock != null && shouldBlock) {
                    System.out.println("[TensuraJS] Skill blocked by: " + entry.getKey());
                    // The first true ends the check, and iteration order is unspecified, so any
                    // remaining blockers are not called for this use.
                    return true;
                }
            } catch (Exception e) {
                System.err.println("[TensuraJS] Error in skill blocker " + entry.getKey() + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        return false;
    }
    
    /**
     * Check if awakening is blocked for a player
     */
    public static boolean isAwakeningBlocked(Player player) {
        if (player == null) {
            return false;
        }
        
        // Same rules as the skill check, but a block here is returned without logging which
        // blocker caused it.
        for (var entry : AWAKENING_BLOCK_FUNCTIONS.entrySet()) {
            try {
                Boolean shouldBlock = entry.getValue().apply(player);
                if (shouldBlock != null && shouldBlock) {
                    return true;
                }
            } catch (Exception e) {
                System.err.println("[TensuraJS] Error in awakening blocker " + entry.getKey() + ": " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        return false;
    }
    
    /**
     * Clear all skill blockers
     */
    public static void clearSkillBlockers() {
        SKILL_BLOCK_FUNCTIONS.clear();
        System.out.println("[TensuraJS] Cleared all skill blockers");
    }
    
    /**
     * Clear all awakening blockers
     */
    public static void clearAwakeningBlockers() {
        AWAKENING_BLOCK_FUNCTIONS.clear();
        System.out.println("[TensuraJS] Cleared all awakening blockers");
    }
    
    // === Helper Methods ===
    
    /**
     * Get an entity's EP value
     */
    public static double getEntityEP(LivingEntity entity) {
        return TensuraEPCapability.getEP(entity);
    }
    
    /**
     * Check if a player is awakened
     */
    public static boolean isAwakened(Player player) {
        // An empty capability Optional gives false, and a present one gives true if the player is
        // either a true demon lord or a true hero.
        return TensuraPlayerCapability.getFrom(player)
            .map((ITensuraPlayerCapability cap) -> cap.isTrueDemonLord() || cap.isTrueHero())
            .orElse(false);
    }
    
    /**
     * Get a skill instance's name
     */
    public static String getSkillName(ManasSkillInstance skillInstance) {
        // Returns an empty string instead of failing when there is no skill to read from.
        if (skillInstance == null || skillInstance.getSkill() == null) {
            return "";
        }
        ManasSkill skill = skillInstance.getSkill();
        // A null display name also yields an empty string, and a present one is converted to plain
        // text through getString.
        return skill.getName() != null ? skill.getName().getString() : "";
    }
    
    /**
     * Get a skill instance's ID as string
     */
    public static String getSkillId(ManasSkillInstance skillInstance) {
        if (skillInstance == null || skillInstance.getSkill() == null) {
            return "";
        }
        return skillInstance.getSkill().getRegistryName().toString();
    }
}
