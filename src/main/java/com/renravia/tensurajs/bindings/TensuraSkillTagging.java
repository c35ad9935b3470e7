package com.renravia.tensurajs.bindings;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;

/**
 * JavaScript bindings for ManasCore skill data tagging
 * Adds timestamps and custom tags to skills
 */
public class TensuraSkillTagging {
    
    /**
     * Set a boolean tag for a skill
     * @param livingEntity The entity whose skill should be tagged
     * @param skillId The skill ID (e.g., "tensura:endure")
     * @param key Tag key name
     * @param value Boolean value
     * @return true if successful, false otherwise
     */
    public static boolean setSkillBooleanTag(Object livingEntity, String skillId, String key, boolean value) {
        // Null arguments return the default before the entity is wrapped.
        if (livingEntity == null || skillId == null || key == null) {
            return false;
        }
        
        EntityWrapper eW = EntityWrapper.wrap(livingEntity);
        
        // Only players are looked up for skill storage. Any other entity returns false instead of
        // throwing.
        if (!(eW.getEntity() instanceof Player player)) {
            return false;
        }
        
        try {
            // An id with a colon splits into namespace and path, as in "tensura:endure". One
            // without a colon gets the minecraft namespace, so "endure" becomes minecraft:endure.
            // Characters the constructor rejects make it throw, which the catch turns into false.
            ResourceLocation id = new ResourceLocation(skillId.contains(":") ? skillId.split(":")[0] : "minecraft", 
                                                        skillId.contains(":") ? skillId.split(":")[1] : skillId);
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
            
            // Unknown skill ids return false without touching the player's storage.
            if (skill == null) {
                return false;
            }
            
            SkillStorage storage = SkillAPI.getSkillsFrom(player);
            Optional<ManasSkillInstance> instanceOpt = storage.getSkill(skill);
            
            // The player must already have learned the skill; no instance is added for a missing
            // one.
            if (instanceOpt.isEmpty()) {
                return false;
            }
            
            ManasSkillInstance instance = instanceOpt.get();
            instance.getOrCreateTag().m_128379_(key, value);
            // The instance is marked dirty before the storage sync is requested. The getters in
            // this class do neither.
            instance.markDirty();
            storage.syncChanges();
            
            return true;
        } catch (Exception e) {
            // Any exception, including an invalid id, is swallowed and reported only as false.
            return false;
        }
    }
    
    /**
     * Get a boolean tag from a skill
     * @param livingEntity The entity whose skill to check
     * @param skillId The skill ID (e.g., "tensura:endure")
     * @param key Tag key name
     * @return The boolean value, or false if not found
     */
    public static boolean getSkillBooleanTag(Object livingEntity, String skillId, String key) {
        if (livingEntity == null || skillId == null || key == null) {
            return false;
        }
        
        EntityWrapper eW = EntityWrapper.wrap(livingEntity);
        
        if (!(eW.getEntity() instanceof Player player)) {
            return false;
        }
        
        try {
            ResourceLocation id = new ResourceLocation(skillId.contains(":") ? skillId.split(":")[0] : "minecraft",
                                                        skillId.contains(":") ? skillId.split(":")[1] : skillId);
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
            
            if (skill == null) {
                return false;
            }
            
            Optional<ManasSkillInstance> instanceOpt = SkillAPI.getSkillsFrom(player).getSkill(skill);
            
            if (instanceOpt.isEmpty()) {
                return false;
            }
            
            ManasSkillInstance instance = instanceOpt.get();
            CompoundTag tag = instance.getOrCreateTag();
            
            // This is true only when the key exists and holds true. A missing key and a stored
            // false both give false.
            if (tag.m_128441_(key) && tag.m_128471_(key)) {
                return true;
            }
            
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Set a long tag for a skill
     * @param livingEntity The entity whose skill to tag
     * @param skillId The skill ID (e.g., "tensura:endure")
     * @param key Tag key name
     * @param timestamp Long value to store
     * @return true if successful, false otherwise
     */
    public static boolean setSkillLongTag(Object livingEntity, String skillId, String key, long timestamp) {
        if (livingEntity == null || skillId == null || key == null) {
            return false;
        }
        
        EntityWrapper eW = EntityWrapper.wrap(livingEntity);
        
        if (!(eW.getEntity() instanceof Player player)) {
            return false;
        }
        
        try {
            ResourceLocation id = new ResourceLocation(skillId.contains(":") ? skillId.split(":")[0] : "minecraft",
                                                        skillId.contains(":") ? skillId.split(":")[1] : skillId);
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
            
            if (skill == null) {
                return false;
            }
            
            SkillStorage storage = SkillAPI.getSkillsFrom(player);
            Optional<ManasSkillInstance> instanceOpt = storage.getSkill(skill);
            
            if (instanceOpt.isEmpty()) {
                return false;
            }
            
            ManasSkillInstance instance = instanceOpt.get();
            // The parameter is named timestamp, but any long value is stored as given.
            instance.getOrCreateTag().m_128356_(key, timestamp);
            instance.markDirty();
            storage.syncChanges();
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get a long tag from a skill
     * @param livingEntity The entity whose skill to check
     * @param skillId The skill ID (e.g., "tensura:endure")
     * @param key Tag key name
     * @return The long value, or 0 if not found
     */
    public static long getSkillLongTag(Object livingEntity, String skillId, String key) {
        if (livingEntity == null || skillId == null || key == null) {
            return 0L;
        }
        
        EntityWrapper eW = EntityWrapper.wrap(livingEntity);
        
        if (!(eW.getEntity() instanceof Player player)) {
            return 0L;
        }
        
        try {
            ResourceLocation id = new ResourceLocation(skillId.contains(":") ? skillId.split(":")[0] : "minecraft",
                                                        skillId.contains(":") ? skillId.split(":")[1] : skillId);
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
            
            if (skill == null) {
                return 0L;
            }
            
            Optional<ManasSkillInstance> instanceOpt = SkillAPI.getSkillsFrom(player).getSkill(skill);
            
            if (instanceOpt.isEmpty()) {
                return 0L;
            }
            
            ManasSkillInstance instance = instanceOpt.get();
            CompoundTag tag = instance.getOrCreateTag();
            return tag.m_128454_(key);
        } catch (Exception e) {
            return 0L;
        }
    }
    
    /**
     * Set a custom string tag for a skill
     * @param livingEntity The entity whose skill to tag
     * @param skillId The skill ID (e.g., "tensura:endure")
     * @param key Tag key name
     * @param value String value, or null to remove the tag
     * @return true if successful, false otherwise
     */
    public static boolean setSkillStringTag(Object livingEntity, String skillId, String key, String value) {
        if (livingEntity == null || skillId == null || key == null) {
            return false;
        }
        
        EntityWrapper eW = EntityWrapper.wrap(livingEntity);
        
        if (!(eW.getEntity() instanceof Player player)) {
            return false;
        }
        
        try {
            ResourceLocation id = new ResourceLocation(skillId.contains(":") ? skillId.split(":")[0] : "minecraft",
                                                        skillId.contains(":") ? skillId.split(":")[1] : skillId);
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
            
            if (skill == null) {
                return false;
            }
            
            SkillStorage storage = SkillAPI.getSkillsFrom(player);
            Optional<ManasSkillInstance> instanceOpt = storage.getSkill(skill);
            
            if (instanceOpt.isEmpty()) {
                return false;
            }
            
            ManasSkillInstance instance = instanceOpt.get();
            CompoundTag tag = instance.getOrCreateTag();
            // The null branch still marks the instance dirty, syncs and returns true.
            if (value == null) {
                tag.m_128473_(key);
            } else {
                tag.m_128359_(key, value);
            }
            instance.markDirty();
            storage.syncChanges();
            
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get a custom string tag from a skill
     * @param livingEntity The entity whose skill to check
     * @param skillId The skill ID (e.g., "tensura:endure")
     * @param key Tag key name
     * @return The string value, or empty string if not found
     */
    public static String getSkillStringTag(Object livingEntity, String skillId, String key) {
        if (livingEntity == null || skillId == null || key == null) {
            return "";
        }
        
        EntityWrapper eW = EntityWrapper.wrap(livingEntity);
        
        if (!(eW.getEntity() instanceof Player player)) {
            return "";
        }
        
        try {
            ResourceLocation id = new ResourceLocation(skillId.contains(":") ? skillId.split(":")[0] : "minecraft",
                                                        skillId.contains(":") ? skillId.split(":")[1] : skillId);
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
            
            if (skill == null) {
                return "";
            }
            
            Optional<ManasSkillInstance> instanceOpt = SkillAPI.getSkillsFrom(player).getSkill(skill);
            
            if (instanceOpt.isEmpty()) {
                return "";
            }
            
            ManasSkillInstance instance = instanceOpt.get();
            CompoundTag tag = instance.getOrCreateTag();
            return tag.m_128461_(key);
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * Add timestamps to all skills lacking them
     * @param livingEntity The entity whose skills to process
     * @return Number of skills that were tagged
     */
    public static int addTimestampsToAllSkills(Object livingEntity) {
        if (livingEntity == null) {
            return 0;
        }
        
        EntityWrapper eW = EntityWrapper.wrap(livingEntity);
        
        if (!(eW.getEntity() instanceof Player player)) {
            return 0;
        }
        
        try {
            SkillStorage storage = SkillAPI.getSkillsFrom(player);
            // Whole seconds since the epoch, shared by every skill tagged in this call. For
            // example, 12,345,678 ms becomes 12,345.
            long currentTime = System.currentTimeMillis() / 1000L; // Seconds
            int count = 0;
            
            for (ManasSkillInstance instance : storage.getLearnedSkills()) {
                CompoundTag tag = instance.getOrCreateTag();
                
                // Only add timestamp if it doesn't already have our custom timestamp
                if (!tag.m_128441_("TensuraJSTimestamp")) {
                    tag.m_128356_("TensuraJSTimestamp", currentTime);
                    // The tracked flag is written only together with a new timestamp.
                    tag.m_128379_("TensuraJSTracked", true);
                    instance.markDirty();
                    count++;
                }
            }
            
            // The sync is skipped when nothing was tagged, so repeat calls trigger no sync.
            if (count > 0) {
                storage.syncChanges();
            }
            
            return count;
        } catch (Exception e) {
            // An exception mid-loop returns 0, even if earlier instances already hold new tags.
            return 0;
        }
    }
    
    /**
     * Get all tags from a skill as a NBT compound
     * @param livingEntity The entity whose skill to check
     * @param skillId The skill ID (e.g., "tensura:endure")
     * @return Copy of the skill's NBT compound, or empty compound if not found
     */
    public static CompoundTag getSkillTags(Object livingEntity, String skillId) {
        // Every failure path returns a fresh empty compound, never null.
        if (livingEntity == null || skillId == null) {
            return new CompoundTag();
        }
        
        EntityWrapper eW = EntityWrapper.wrap(livingEntity);
        
        if (!(eW.getEntity() instanceof Player player)) {
            return new CompoundTag();
        }
        
        try {
            ResourceLocation id = new ResourceLocation(skillId.contains(":") ? skillId.split(":")[0] : "minecraft",
                                                        skillId.contains(":") ? skillId.split(":")[1] : skillId);
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
            
            if (skill == null) {
                return new CompoundTag();
            }
            
            Optional<ManasSkillInstance> instanceOpt = SkillAPI.getSkillsFrom(player).getSkill(skill);
            
            if (instanceOpt.isEmpty()) {
                return new CompoundTag();
            }
            
            ManasSkillInstance instance = instanceOpt.get();
            return instance.getOrCreateTag().m_6426_();
        } catch (Exception e) {
            return new CompoundTag();
        }
    }
}
