package com.renravia.tensurajs.capability.prestige;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Capability for tracking which skills the player has marked to pass through prestige
 */
public interface IPrestigeCapability {
    /**
     * Get the set of skill IDs that the player has marked to be passed through prestige
     * @return Set of skill IDs
     */
    Set<ResourceLocation> getSkillsToPassDown();
        /**
         * Add a skill to be passed through prestige
         * @param skillId ID of the skill to pass down
         * @return true if added successfully, false if the skill is unknown, not unique or not owned by the player
         */
    boolean addSkillToPassDown(ResourceLocation skillId);
    
    /**
     * Remove a skill from being passed through prestige
     * @param skillId ID of the skill to remove
     */
    void removeSkillToPassDown(ResourceLocation skillId);
    
    /**
     * Clear all skills marked for passing down
     */
    void clearSkillsToPassDown();
    
    /**
     * Check if a skill is marked to be passed through prestige
     * @param skillId ID of the skill to check
     * @return true if the skill is marked to be passed down
     */
    boolean hasSkillToPassDown(ResourceLocation skillId);
    
    /**
     * Save the capability data to NBT
     * @return CompoundTag containing the data
     */
    CompoundTag serializeNBT();
    
    /**
     * Load data from NBT
     * @param nbt CompoundTag containing the data
     */
    void deserializeNBT(CompoundTag nbt);
}
