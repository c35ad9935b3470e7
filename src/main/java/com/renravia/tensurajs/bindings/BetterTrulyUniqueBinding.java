package com.renravia.tensurajs.bindings;

import net.minecraft.resources.ResourceLocation;

import obf.TrulyUniqueSystem;

/**
 * BindingClass wrapper for Truly Unique Skills operations
 * Allows manual management of unique skill limits
 */
public class BetterTrulyUniqueBinding {

    /**
     * Set the default cap for truly unique skills
     */
    public static void setDefaultCap(int cap) {
        // Changes the cap for skills that have no cap of their own. The log line follows the call.
        TrulyUniqueSystem.setDefaultCap(cap);
        System.out.println("[TensuraJS] Set default truly unique skill cap to: " + cap);
    }

    /**
     * Set a specific skill's truly unique cap
     */
    public static void setSkillCap(String skillId, int cap) {
        // Parse the skill ID using ResourceLocation, defaulting to the tensura namespace
        ResourceLocation resourceLocation;
        // A bare id gets the tensura namespace, so "foo" becomes tensura:foo. split with no limit
        // keeps only the first two pieces, so "a:b:c" becomes namespace a, path b.
        if (skillId.contains(":")) {
            String[] parts = skillId.split(":");
            resourceLocation = new ResourceLocation(parts[0], parts[1]);
        } else {
            resourceLocation = new ResourceLocation("tensura", skillId);
        }
        TrulyUniqueSystem.setSkillCap(resourceLocation, cap);
        System.out.println("[TensuraJS] Set truly unique skill cap for " + skillId + " to: " + cap);
    }

    /**
     * Get the truly unique cap for a specific skill
     */
    public static int getSkillCap(String skillId) {
        // Parse the skill ID using ResourceLocation, defaulting to the tensura namespace
        ResourceLocation resourceLocation;
        // The id is parsed the same way as in setSkillCap, so both methods resolve to the same
        // key.
        if (skillId.contains(":")) {
            String[] parts = skillId.split(":");
            resourceLocation = new ResourceLocation(parts[0], parts[1]);
        } else {
            resourceLocation = new ResourceLocation("tensura", skillId);
        }
        return TrulyUniqueSystem.getSkillCap(resourceLocation);
    }
}
