/*
 * Lets scripts edit a player's prestige pass-down skill set and grant unique skills tagged Perm.
 * Each input is wrapped with EntityWrapper and must resolve to a Player. The pass-down methods
 * then fetch IPrestigeCapability through PrestigeCapabilities.getCapabilityOrNull and give up when
 * it is null. Every method that takes a skill name turns it into a ResourceLocation the same way:
 * a name with a colon is split once into namespace and path, and a bare name goes under the
 * tensura namespace. Failures yield false, an empty list or no action, never an exception to the
 * script.
 */
package com.renravia.tensurajs.bindings;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.ability.skill.Skill;
import com.renravia.tensurajs.capability.prestige.IPrestigeCapability;
import com.renravia.tensurajs.capability.prestige.PrestigeCapabilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;

/**
 * BindingClass wrapper for Prestige Capability operations
 */
public class PrestigeBinding {

    /**
     * Adds a skill to the prestige pass down set
     */
    public static boolean addSkillToPassDown(Object obj, String skillName) {
        // A null skill name is rejected here, before parsing, because contains would otherwise
        // throw.
        if (obj == null || skillName == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(obj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return false;
        }

        // A player without the capability attached gets false, the same result as a rejected skill
        // name.
        IPrestigeCapability data = PrestigeCapabilities.getCapabilityOrNull((Player) entity);
        if (data == null) {
            return false;
        }

        ResourceLocation id;
        try {
            // split with limit 2 keeps everything after the first colon as the path, so "a:b:c"
            // becomes namespace "a" and path "b:c". A colon in the path makes the ResourceLocation
            // constructor throw, and the catch turns that into false. A bare "fire" becomes
            // tensura:fire.
            if (skillName.contains(":")) {
                String[] split = skillName.split(":", 2);
                id = new ResourceLocation(split[0], split[1]);
            } else {
                id = new ResourceLocation("tensura", skillName);
            }
        } catch (Exception e) {
            return false;
        }

        // The skill id is not checked against the skill registry here; the boolean is whatever the
        // capability reports.
        return data.addSkillToPassDown(id);
    }

    /**
     * Remove a skill from the prestige pass down set
     */
    public static void removeSkillToPassDown(Object obj, String skillName) {
        if (obj == null || skillName == null) {
            return;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(obj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return;
        }

        IPrestigeCapability data = PrestigeCapabilities.getCapabilityOrNull((Player) entity);
        if (data == null) {
            return;
        }

        ResourceLocation id;
        try {
            if (skillName.contains(":")) {
                String[] split = skillName.split(":", 2);
                id = new ResourceLocation(split[0], split[1]);
            } else {
                id = new ResourceLocation("tensura", skillName);
            }
        } catch (Exception e) {
            // An unparsable name is dropped silently, since this method has no result to report
            // failure through.
            return;
        }

        data.removeSkillToPassDown(id);
    }

    /**
     * Gets all skills currently set to pass down
     */
    public static List<String> getSkillsToPassDown(Object obj) {
        if (obj == null) {
            return new ArrayList<>();
        }

        EntityWrapper wrapper = EntityWrapper.wrap(obj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return new ArrayList<>();
        }

        IPrestigeCapability data = PrestigeCapabilities.getCapabilityOrNull((Player) entity);
        if (data == null) {
            return new ArrayList<>();
        }

        // Each id is copied out as its namespace:path string into a fresh list, so changing the
        // returned list does not touch the capability's set.
        Set<ResourceLocation> skills = data.getSkillsToPassDown();
        List<String> skillNames = new ArrayList<>();
        for (ResourceLocation id : skills) {
            skillNames.add(id.toString());
        }
        return skillNames;
    }

    /**
     * Clears all skills from the pass down list
     */
    public static void clearSkillsToPassDown(Object obj) {
        if (obj == null) {
            return;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(obj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return;
        }

        IPrestigeCapability data = PrestigeCapabilities.getCapabilityOrNull((Player) entity);
        if (data == null) {
            return;
        }

        data.clearSkillsToPassDown();
    }

    /**
     * Grant a skill with the perm tag
     * Only works for unique skills
     */
    public static boolean grantSkillWithPermTag(Object obj, String skillName) {
        if (obj == null || skillName == null) {
            return false;
        }

        EntityWrapper wrapper = EntityWrapper.wrap(obj);
        Entity entity = wrapper.getEntity();

        if (!(entity instanceof Player)) {
            return false;
        }

        Player player = (Player) entity;

        ResourceLocation id;
        try {
            if (skillName.contains(":")) {
                String[] split = skillName.split(":", 2);
                id = new ResourceLocation(split[0], split[1]);
            } else {
                id = new ResourceLocation("tensura", skillName);
            }
        } catch (Exception e) {
            return false;
        }

        ManasSkill skill = SkillAPI.getSkillRegistry().getValue(id);
        if (skill == null) {
            return false;
        }

        // A registry entry that is not a Tensura Skill, or is a Skill of any type other than
        // UNIQUE, is refused before the player's storage is touched.
        if (skill instanceof Skill) {
            if (((Skill) skill).getType() != Skill.SkillType.UNIQUE) {
                return false;
            }
        } else {
            return false;
        }

        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        if (storage == null) {
            return false;
        }

        // A new default instance is created and Perm is set in its tag before learnSkill runs, so
        // the learned instance carries that entry. The result of learnSkill is returned unchanged.
        ManasSkillInstance instance = skill.createDefaultInstance();
        CompoundTag tag = instance.getOrCreateTag();
        tag.m_128379_("Perm", true);

        return storage.learnSkill(instance);
    }
}
