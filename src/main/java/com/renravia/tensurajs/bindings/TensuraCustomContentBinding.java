/*
 * Lets scripts define custom races, skills, race modifications and skill enhancements for a player
 * and read them back, keeping each record as a tag in the player's TensuraJS capability under a
 * key made of a fixed prefix plus a script-chosen name. Create methods only store records;
 * applyCustomRace and grantCustomSkill turn a stored record into live Tensura changes. Definitions
 * written by createCustomSkill are found by grantCustomSkill under "custom_skill_", which writes a
 * second record under "active_custom_skill_" that useCustomSkill and the skill getters then use.
 * Each player-facing method first unwraps the script object to a Player and fetches the
 * capability, returning false, an empty tag or an empty array when either step fails.
 */
package com.renravia.tensurajs.bindings;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.ability.SkillUtils;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.race.Race;
import com.github.manasmods.tensura.registry.race.TensuraRaces;
import com.renravia.tensurajs.capability.ITensuraJSCapability;
import com.renravia.tensurajs.capability.TensuraJSCapabilities;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.race.RaceCreationEventJS;
import com.renravia.tensurajs.events.race.RaceStatOverrideEventJS;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.IForgeRegistry;

import obf.EntityWrapper;

/**
 * JavaScript bindings for Tensura custom content creation
 */
public class TensuraCustomContentBinding {
    
    /**
     * Create custom race with specific modifications
     */
    public static boolean createCustomRace(Object entityObj, String raceId, String name, String type, 
                                         double healthBonus, double auraBonus, double magiculeBonus, 
                                         double speedBonus, String[] abilities, String[] evolutionOptions) {
        // Type, ability and evolution lists are not checked here, so a null type reaches the tag
        // write inside the try.
        if (entityObj == null || raceId == null || name == null) return false;
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        // Only players carry the capability used for storage, so any other entity ends the call
        // here.
        if (!(wrapper.getEntity() instanceof Player player)) return false;
        
        // Every record in this class lives in this capability, so without it nothing can be stored
        // or read.
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return false;
        
        try {
            // Create custom race data
            CompoundTag customRaceData = new CompoundTag();
            // The keys written here are the ones applyCustomRace reads back, so renaming one means
            // renaming its read as well.
            customRaceData.m_128359_("name", name);
            customRaceData.m_128359_("type", type);
            customRaceData.m_128347_("base_health", healthBonus);
            customRaceData.m_128347_("base_aura", auraBonus);
            customRaceData.m_128347_("base_magicule", magiculeBonus);
            customRaceData.m_128347_("movement_speed", speedBonus);
            // Milliseconds since the epoch, for scripts to read back; nothing in this class reads
            // it.
            customRaceData.m_128356_("created_timestamp", System.currentTimeMillis());
            
            // Store abilities
            if (abilities != null && abilities.length > 0) {
                // The abilities list is written only when the array has entries, which is what the
                // later "abilities" check for the event relies on.
                ListTag abilitiesList = new ListTag();
                for (String ability : abilities) {
                    // Each entry is later looked up as a skill id by applyCustomRace, in
                    // "namespace:path" form or a bare path that becomes "minecraft:path".
                    abilitiesList.add(StringTag.m_129297_(ability));
                }
                // A later grant checks for this key before reading it, so a race with no abilities
                // grants no skills.
                customRaceData.m_128365_("abilities", abilitiesList);
            }
            
            // Store evolution options
            if (evolutionOptions != null && evolutionOptions.length > 0) {
                // Evolution options are only recorded; nothing in this class reads the
                // "evolutions" list back.
                ListTag evolutionsList = new ListTag();
                for (String evolution : evolutionOptions) {
                    evolutionsList.add(StringTag.m_129297_(evolution));
                }
                customRaceData.m_128365_("evolutions", evolutionsList);
            }
            
            // Store custom race
            tensuraCap.setTag("custom_race_" + raceId, customRaceData);
            
            // An id that is no resource location reaches scripts as null.
            TensuraJSEvents.RACE_CREATION.post(new RaceCreationEventJS(ResourceLocation.m_135820_(raceId), name,
                    customRaceData.m_128441_("evolutions"),
                    healthBonus != 0 || auraBonus != 0 || magiculeBonus != 0 || speedBonus != 0,
                    customRaceData.m_128441_("abilities")));
            
            // True is returned once the record is stored and the creation event posted; any
            // exception before that yields false, whether or not the record was already stored.
            return true;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Apply custom race to player
     */
    public static boolean applyCustomRace(Object entityObj, String raceName) {
        // raceName must match the raceId given to createCustomRace, since both build the same
        // "custom_race_" key.
        if (entityObj == null || raceName == null) return false;
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return false;
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return false;
        
        try {
            // Get custom race data
            CompoundTag raceData = tensuraCap.getTag("custom_race_" + raceName);
            // An unknown race name gives an empty tag, so the call stops before changing any
            // stats.
            if (raceData.m_128456_()) return false;
            
            // Apply race bonuses using TensuraPlayerCapability
            TensuraPlayerCapability.getFrom(player).ifPresent(capability -> {
                // Apply aura and magicule bonuses
                double auraBonus = raceData.m_128459_("base_aura");
                // Health and movement speed are stored by createCustomRace but not applied by this
                // method; only aura and magicule are.
                double magiculeBonus = raceData.m_128459_("base_magicule");
                
                // Bonuses only raise a base value: base aura 1000 with bonus 800 stays 1000, with
                // bonus 1500 becomes 1500, and a zero or negative bonus is skipped.
                if (auraBonus > 0) {
                    capability.setBaseAura(Math.max(capability.getBaseAura(), auraBonus), player);
                }
                
                // Same raising rule as aura, so applying one race twice leaves magicule where the
                // first call put it.
                if (magiculeBonus > 0) {
                    capability.setBaseMagicule(Math.max(capability.getBaseMagicule(), magiculeBonus), player);
                }
            });
            
            // Grant abilities (skills)
            if (raceData.m_128441_("abilities")) {
                // Abilities that are not strings are not returned by this read, so only string ids
                // are granted.
                ListTag abilitiesList = raceData.m_128437_("abilities", 8); // 8 = String type
                for (int i = 0; i < abilitiesList.size(); i++) {
                    String skillId = abilitiesList.m_128778_(i);
                    // The result is ignored, so an id with no registered skill is skipped and the
                    // race is still marked as applied.
                    grantSkillToPlayer(player, skillId);
                }
            }
            
            // Store active custom race
            tensuraCap.setString("applied_custom_race", raceName);
            // These two records are written even when the player has no Tensura capability and no
            // bonus was applied.
            tensuraCap.setLong("race_applied_timestamp", System.currentTimeMillis());
            
            return true;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get custom race data
     */
    public static CompoundTag getCustomRaceData(Object entityObj, String raceName) {
        // Each failure path returns a fresh empty tag, so callers cannot tell a missing race from
        // a missing player or capability.
        if (entityObj == null || raceName == null) return new CompoundTag();
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return new CompoundTag();
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return new CompoundTag();
        
        // This is the stored definition, with the same keys createCustomRace wrote.
        return tensuraCap.getTag("custom_race_" + raceName);
    }
    
    /**
     * Get all custom races for player
     */
    public static String[] getCustomRaces(Object entityObj) {
        // The lister methods share one pattern: walk every key in the capability and keep those
        // with a given prefix.
        if (entityObj == null) return new String[0];
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return new String[0];
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return new String[0];
        
        // A HashSet gives the names back in no fixed order.
        java.util.Set<String> customRaces = new java.util.HashSet<>();
        
        // Iterate through all tag keys to find custom races
        for (String key : tensuraCap.getAllKeys()) {
            // "custom_race_" is 12 characters, so "custom_race_demon_lord" gives "demon_lord".
            if (key.startsWith("custom_race_")) {
                customRaces.add(key.substring(12)); // Remove "custom_race_" prefix
            }
        }
        
        // With no matching keys this is an empty array, the same as the failure paths.
        return customRaces.toArray(new String[0]);
    }
    
    /**
     * Create custom skill with specific properties
     */
    public static boolean createCustomSkill(Object entityObj, String skillName, String displayName, 
                                          String category, int maxMastery, double manaCost, 
                                          int cooldown, String description) {
        // category and description are not checked, and a null is stored as is or fails inside the
        // try.
        if (entityObj == null || skillName == null || displayName == null) return false;
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return false;
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return false;
        
        try {
            // Create custom skill data
            CompoundTag customSkillData = new CompoundTag();
            customSkillData.m_128359_("name", displayName);
            customSkillData.m_128359_("type", category);
            // cooldown is kept as whole seconds; useCustomSkill multiplies it by 1000 to compare
            // with millisecond times.
            customSkillData.m_128405_("max_mastery", maxMastery);
            customSkillData.m_128347_("mana_cost", manaCost);
            customSkillData.m_128405_("cooldown", cooldown);
            customSkillData.m_128359_("description", description);
            customSkillData.m_128356_("created_timestamp", System.currentTimeMillis());
            
            // Store custom skill
            tensuraCap.setTag("custom_skill_" + skillName, customSkillData);
            
            // Only a definition exists after this call; hasCustomSkill and useCustomSkill stay
            // false until grantCustomSkill copies it to an active record.
            return true;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Grant custom skill to player
     */
    public static boolean grantCustomSkill(Object entityObj, String skillName, int initialMastery, 
                                         boolean isTemporary, int duration) {
        // initialMastery and the temporary settings are used only on the custom-record path below,
        // except that a registered skill receives the duration when temporary.
        if (entityObj == null || skillName == null) return false;
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return false;
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return false;
        
        try {
            // Get custom skill data
            CompoundTag skillData = tensuraCap.getTag("custom_skill_" + skillName);
            // A definition is required even when the name matches a registered skill, so
            // registered skills also need a prior createCustomSkill call.
            if (skillData.m_128456_()) return false;
            
            // Grant the skill using SkillUtils
            ResourceLocation skillLoc = new ResourceLocation(
                skillName.contains(":") ? skillName.split(":")[0] : "minecraft",
                skillName.contains(":") ? skillName.split(":")[1] : skillName
            );
            
            // "tensura:fire" is looked up as namespace "tensura", path "fire"; a bare "fire"
            // becomes "minecraft:fire".
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillLoc);
            if (skill != null) {
                // A registered skill is handed to SkillUtils with the duration when temporary and
                // -1 otherwise, and no active custom record is written, so hasCustomSkill stays
                // false for it.
                return SkillUtils.learnSkill(player, skill, isTemporary ? duration : -1);
            }
            
            // If registered skill doesn't exist, create a custom one
            CompoundTag grantedSkillData = new CompoundTag();
            // These defaults are written first so that keys from the definition, copied next, take
            // their place where they share a name.
            grantedSkillData.m_128359_("skill_id", skillName);
            grantedSkillData.m_128405_("mastery", initialMastery);
            grantedSkillData.m_128379_("temporary", isTemporary);
            grantedSkillData.m_128405_("duration", duration);
            grantedSkillData.m_128356_("granted_timestamp", System.currentTimeMillis());
            // The definition always holds "cooldown", so after the copy below this 0 is replaced
            // by the defined cooldown.
            grantedSkillData.m_128405_("cooldown", 0);
            grantedSkillData.m_128379_("toggled", false);
            
            // Copy skill properties
            for (String key : skillData.m_128431_()) {
                // Each value is copied rather than shared, so later edits to the active record
                // leave the definition unchanged.
                grantedSkillData.m_128365_(key, skillData.m_128423_(key).m_6426_());
            }
            
            // Store granted skill
            tensuraCap.setTag("active_custom_skill_" + skillName, grantedSkillData);
            
            // Granting again writes the same key, so the new record takes the place of the earlier
            // one, dropping its last-use time.
            return true;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Check if player has custom skill
     */
    public static boolean hasCustomSkill(Object entityObj, String skillName) {
        if (entityObj == null || skillName == null) return false;
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return false;
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return false;
        
        // Only granted custom records count; a registered skill learned through grantCustomSkill
        // is not seen here.
        return tensuraCap.hasTag("active_custom_skill_" + skillName);
    }
    
    /**
     * Use custom skill (consume mana, apply cooldown)
     */
    public static boolean useCustomSkill(Object entityObj, String skillName) {
        if (entityObj == null || skillName == null) return false;
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return false;
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return false;
        
        try {
            // Get active skill data
            CompoundTag skillData = tensuraCap.getTag("active_custom_skill_" + skillName);
            // Skills that were only defined and never granted have no active record and cannot be
            // used.
            if (skillData.m_128456_()) return false;
            
            // Check cooldown
            long currentTime = System.currentTimeMillis();
            // The last-use time is kept only in the active record, written at the end of a
            // successful use.
            long lastUsed = skillData.m_128454_("last_used");
            // A cooldown of 5 gives 5000 ms: used at time t, the skill fails until the clock
            // reaches t plus 5000.
            int cooldownMs = skillData.m_128451_("cooldown") * 1000;
            
            // No mana is taken when the cooldown blocks the use.
            if (currentTime - lastUsed < cooldownMs) return false;
            
            // Check mana cost
            double manaCost = skillData.m_128459_("mana_cost");
            // The mana cost was copied into the active record from the definition's "mana_cost" at
            // grant time.
            double currentMagicule = TensuraPlayerCapability.getMagicule(player);
            
            // Magicule equal to the cost is enough, and it drops to zero.
            if (currentMagicule < manaCost) return false;
            
            // Consume mana
            TensuraPlayerCapability.getFrom(player).ifPresent(capability -> {
                // If the Tensura capability is absent here, no mana is taken but the use still
                // succeeds below.
                capability.setMagicule(capability.getMagicule() - manaCost);
            });
            
            // Update last used time
            skillData.m_128356_("last_used", currentTime);
            // The read tag is written back under the same key so the new last-use time is kept.
            tensuraCap.setTag("active_custom_skill_" + skillName, skillData);
            
            return true;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get custom skill data
     */
    public static CompoundTag getCustomSkillData(Object entityObj, String skillName) {
        if (entityObj == null || skillName == null) return new CompoundTag();
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return new CompoundTag();
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return new CompoundTag();
        
        // This returns the active record with grant defaults and copied definition keys, not the
        // bare definition.
        return tensuraCap.getTag("active_custom_skill_" + skillName);
    }
    
    /**
     * Get all custom skills for player
     */
    public static String[] getCustomSkills(Object entityObj) {
        if (entityObj == null) return new String[0];
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return new String[0];
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return new String[0];
        
        java.util.Set<String> customSkills = new java.util.HashSet<>();
        
        // Iterate through all tag keys to find custom skills
        for (String key : tensuraCap.getAllKeys()) {
            // "active_custom_skill_" is 20 characters, matching the cut below.
            if (key.startsWith("active_custom_skill_")) {
                customSkills.add(key.substring(20)); // Remove "active_custom_skill_" prefix
            }
        }
        
        // Names of skills that are only defined are not included, since their keys use
        // "custom_skill_".
        return customSkills.toArray(new String[0]);
    }
    
    /**
     * Modify existing race attributes
     */
    public static boolean modifyExternalRace(Object entityObj, String modificationName, String targetRace, 
                                           String attributeType, double modifier, boolean permanent) {
        // attributeType is not checked here; the existing note inside the lambda covers a null
        // value.
        if (entityObj == null || modificationName == null || targetRace == null) return false;
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return false;
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return false;
        
        try {
            // Get current race from player capability
            String currentRaceName = null;
            // The player's race registry name is compared as a full string, for example
            // "tensura:human".
            Race currentRace = TensuraPlayerCapability.getRace(player);
            if (currentRace != null && currentRace.getRegistryName() != null) {
                currentRaceName = currentRace.getRegistryName().toString();
            }
            
            // A player with no race or an unnamed race gets null here, which never equals
            // targetRace, so the call returns false.
            if (!targetRace.equals(currentRaceName)) return false;
            
            // Create race modification data
            CompoundTag modificationData = new CompoundTag();
            // The record stores the modifier under "multiplier"; nothing in this class reads the
            // record back.
            modificationData.m_128359_("target_race", targetRace);
            modificationData.m_128359_("attribute_type", attributeType);
            modificationData.m_128347_("multiplier", modifier);
            modificationData.m_128379_("permanent", permanent);
            modificationData.m_128356_("applied_timestamp", System.currentTimeMillis());
            
            // Apply modification to player capability
            TensuraPlayerCapability.getFrom(player).ifPresent(capability -> {
                // The current base value is multiplied, so repeated calls compound: two calls with
                // 1.5 give 2.25 times the starting base. "health" and any other type change
                // nothing, but the modification is still recorded below. A null attributeType ends
                // in the catch and returns false before anything is stored.
                // Each change of a base value is posted; the race's stat is multiplied, not replaced.
                switch (attributeType.toLowerCase()) {
                    case "aura":
                        // The old value is read before the write so the event carries the value
                        // from before the change.
                        double oldAura = capability.getBaseAura();
                        double newAura = capability.getBaseAura() * modifier;
                        capability.setBaseAura(newAura, player);
                        // The new value posted is read back from the capability after the set.
                        TensuraJSEvents.RACE_STAT_OVERRIDE.post(new RaceStatOverrideEventJS(wrapper,
                                currentRace.getRegistryName(), "aura", oldAura, capability.getBaseAura(), false));
                        break;
                    case "magicule":
                        double oldMagicule = capability.getBaseMagicule();
                        double newMagicule = capability.getBaseMagicule() * modifier;
                        capability.setBaseMagicule(newMagicule, player);
                        TensuraJSEvents.RACE_STAT_OVERRIDE.post(new RaceStatOverrideEventJS(wrapper,
                                currentRace.getRegistryName(), "magicule", oldMagicule, capability.getBaseMagicule(), false));
                        break;
                    // Health is accepted as a type but nothing is changed for it.
                    case "health":
                        break;
                }
            });
            
            // Store modification
            tensuraCap.setTag("race_modification_" + modificationName, modificationData);
            
            // True is returned even when the Tensura capability is absent and no stat changed, as
            // long as the record was stored.
            return true;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get active race modifications
     */
    public static String[] getRaceModifications(Object entityObj) {
        // Records are listed by name only; getCustomRaceData-style lookups do not exist for them
        // in this class.
        if (entityObj == null) return new String[0];
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return new String[0];
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return new String[0];
        
        java.util.Set<String> modifications = new java.util.HashSet<>();
        
        // Iterate through all tag keys to find race modifications
        for (String key : tensuraCap.getAllKeys()) {
            // "race_modification_" is 18 characters, so the modification name is what remains.
            if (key.startsWith("race_modification_")) {
                modifications.add(key.substring(18)); // Remove "race_modification_" prefix
            }
        }
        
        return modifications.toArray(new String[0]);
    }
    
    /**
     * Enhance existing skill properties
     */
    public static boolean enhanceExistingSkill(Object entityObj, String skillName, String enhancementName, 
                                             double damageMultiplier, double rangeMultiplier, 
                                             int cooldownReduction, String[] additionalEffects) {
        // Enhancements are only recorded; nothing in this class changes the skill's damage, range
        // or cooldown from them.
        if (entityObj == null || skillName == null || enhancementName == null) return false;
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return false;
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return false;
        
        try {
            // Check if player has the base skill
            ResourceLocation skillLoc = new ResourceLocation(
                skillName.contains(":") ? skillName.split(":")[0] : "minecraft",
                skillName.contains(":") ? skillName.split(":")[1] : skillName
            );
            
            // The same id parsing as grantCustomSkill is used, so a bare name is looked up under
            // "minecraft".
            ManasSkill baseSkill = SkillAPI.getSkillRegistry().getValue(skillLoc);
            // Enhancing needs the skill to be registered and already known to the player.
            if (baseSkill == null || !SkillUtils.hasSkill(player, baseSkill)) return false;
            
            // Create enhancement data
            CompoundTag enhancementData = new CompoundTag();
            // The id is stored as given by the script, not in its parsed "namespace:path" form.
            enhancementData.m_128359_("skill_id", skillName);
            enhancementData.m_128347_("damage_multiplier", damageMultiplier);
            enhancementData.m_128347_("range_multiplier", rangeMultiplier);
            enhancementData.m_128405_("cooldown_reduction", cooldownReduction);
            enhancementData.m_128356_("applied_timestamp", System.currentTimeMillis());
            
            // Store additional effects
            if (additionalEffects != null && additionalEffects.length > 0) {
                // Effect strings are stored unchecked and in order; an empty or null array leaves
                // out the key.
                ListTag effectsList = new ListTag();
                for (String effect : additionalEffects) {
                    effectsList.add(StringTag.m_129297_(effect));
                }
                enhancementData.m_128365_("additional_effects", effectsList);
            }
            
            // Store enhancement
            tensuraCap.setTag("skill_enhancement_" + enhancementName, enhancementData);
            
            // A second enhancement with the same name is written under the same key and takes the
            // place of the first.
            return true;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get active skill enhancements
     */
    public static String[] getSkillEnhancements(Object entityObj) {
        // "skill_enhancement_" is also 18 characters, so the same cut length as race modifications
        // applies.
        if (entityObj == null) return new String[0];
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return new String[0];
        
        ITensuraJSCapability tensuraCap = TensuraJSCapabilities.getCapabilityOrNull(player);
        if (tensuraCap == null) return new String[0];
        
        java.util.Set<String> enhancements = new java.util.HashSet<>();
        
        // Iterate through all tag keys to find skill enhancements
        for (String key : tensuraCap.getAllKeys()) {
            if (key.startsWith("skill_enhancement_")) {
                enhancements.add(key.substring(18)); // Remove "skill_enhancement_" prefix
            }
        }
        
        return enhancements.toArray(new String[0]);
    }
    
    // Helper methods
    
    /**
     * Helper to grant skill to player using SkillUtils
     */
    private static boolean grantSkillToPlayer(Player player, String skillId) {
        // Any failure, including a null id or a malformed location, gives false rather than an
        // exception, so applyCustomRace keeps granting the rest.
        try {
            // Same parsing as elsewhere: text before the first ":" is the namespace, otherwise
            // "minecraft".
            ResourceLocation skillLoc = new ResourceLocation(
                skillId.contains(":") ? skillId.split(":")[0] : "minecraft",
                skillId.contains(":") ? skillId.split(":")[1] : skillId
            );
            
            ManasSkill skill = SkillAPI.getSkillRegistry().getValue(skillLoc);
            if (skill != null) {
                // This grant passes no duration, unlike grantCustomSkill's temporary path.
                return SkillUtils.learnSkill(player, skill);
            }
            // An id with no registered skill gives false.
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get all registered skills from the registry for dynamic reference
     */
    public static String[] getAllRegisteredSkills() {
        try {
            // Needs no player; reads every key in the ManasCore skill registry.
            IForgeRegistry<ManasSkill> registry = SkillAPI.getSkillRegistry();
            java.util.Set<String> skills = new java.util.HashSet<>();
            
            // Keys come back as "namespace:path" text, the form the grant methods accept.
            for (ResourceLocation loc : registry.getKeys()) {
                skills.add(loc.toString());
            }
            
            return skills.toArray(new String[0]);
        } catch (Exception e) {
            return new String[0];
        }
    }
    
    /**
     * Get all registered races from TensuraRaces.RACE_REGISTRY
     */
    public static String[] getAllRegisteredRaces() {
        try {
            // If the registry is not yet available and throws, an empty array is returned.
            IForgeRegistry<Race> registry = TensuraRaces.RACE_REGISTRY.get();
            java.util.Set<String> races = new java.util.HashSet<>();
            
            for (ResourceLocation loc : registry.getKeys()) {
                races.add(loc.toString());
            }
            
            return races.toArray(new String[0]);
        } catch (Exception e) {
            return new String[0];
        }
    }
    
    /**
     * Get current race statistics using TensuraPlayerCapability
     */
    public static CompoundTag getCurrentRaceBonuses(Object entityObj) {
        // Unlike the other player methods, this one does not need the TensuraJS capability, only
        // the Tensura one.
        if (entityObj == null) return new CompoundTag();
        
        EntityWrapper wrapper = EntityWrapper.wrap(entityObj);
        if (!(wrapper.getEntity() instanceof Player player)) return new CompoundTag();
        
        // The tag is created outside the try so whatever was filled in before a failure is still
        // returned.
        CompoundTag bonusData = new CompoundTag();
        
        try {
            // Get current race stats using TensuraPlayerCapability
            TensuraPlayerCapability.getFrom(player).ifPresent(capability -> {
                // Both current and base values are copied so scripts can compare them.
                bonusData.m_128347_("current_aura", capability.getAura());
                bonusData.m_128347_("base_aura", capability.getBaseAura());
                bonusData.m_128347_("current_magicule", capability.getMagicule());
                bonusData.m_128347_("base_magicule", capability.getBaseMagicule());
                
                // With no race, only the four aura and magicule keys are present.
                Race currentRace = capability.getRace();
                if (currentRace != null) {
                    // If the race has no registry name this throws; the catch then returns the
                    // four stat keys written above.
                    bonusData.m_128359_("race_name", currentRace.getRegistryName().toString());
                    bonusData.m_128347_("race_base_health", currentRace.getBaseHealth());
                    bonusData.m_128347_("race_movement_speed", currentRace.getMovementSpeed());
                    bonusData.m_128379_("race_can_fly", currentRace.canFly());
                    bonusData.m_128379_("race_is_spiritual", currentRace.isSpiritual());
                    bonusData.m_128359_("race_difficulty", currentRace.getDifficulty().name());
                }
            });
        } catch (Exception e) {
            // Return whatever was collected before the failure
        }
        
        // Without the Tensura capability the tag stays empty, the same as for a non-player.
        return bonusData;
    }
}
