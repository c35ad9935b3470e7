/*
 * Keeps the set of skill IDs a player has picked to carry through prestige and saves it to NBT as
 * a list of strings. An ID is added only if it resolves in the skill registry to a Skill of type
 * UNIQUE that the owning player currently has. Removal, clearing and lookup touch only the set.
 * The player is fixed at construction and used only for that ownership check.
 */
package com.renravia.tensurajs.capability.prestige;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.tensura.ability.skill.Skill;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Implementation of the Prestige capability
 */
public class PrestigeCapability implements IPrestigeCapability {
    /**
     * A set, so marking the same skill twice leaves a single entry.
     */
    private final Set<ResourceLocation> skillsToPassDown = new HashSet<>();
    private final Player player;
    
    public PrestigeCapability(Player player) {
        this.player = player;
    }
    
    @Override
    public Set<ResourceLocation> getSkillsToPassDown() {
        // Returns a copy, so changes to the result do not reach the saved set; the add and remove
        // methods must be used instead.
        return new HashSet<>(skillsToPassDown);
    }
    
    @Override
    public boolean addSkillToPassDown(ResourceLocation skillId) {
        // Verify the skill exists
        var skillAPI = SkillAPI.getSkillRegistry();
        ManasSkill skill = skillAPI.getValue(skillId);
        // Unknown IDs are refused before any type or ownership check.
        if (skill == null) {
            return false;
        }
        
        // Only Unique type skills can be passed down
        if (!(skill instanceof Skill) || ((Skill) skill).getType() != Skill.SkillType.UNIQUE) {
            return false;
        }
        
        // Verify player actually has this skill
        var skillStorage = SkillAPI.getSkillsFrom(player);
        // Without skill storage for the player, ownership can't be confirmed, so the add fails.
        if (skillStorage == null) return false;
        
        ManasSkill manasSkill = SkillAPI.getSkillRegistry().getValue(skillId);
        if (manasSkill == null) return false;
        
        // An empty result means the player does not currently own the skill.
        if (skillStorage.getSkill(manasSkill).isEmpty()) return false;
        
        // Adding an ID that is already in the set still returns true.
        skillsToPassDown.add(skillId);
        return true;
    }
    
    @Override
    public void removeSkillToPassDown(ResourceLocation skillId) {
        // Removing an ID that is not in the set changes nothing.
        skillsToPassDown.remove(skillId);
    }
    
    @Override
    public void clearSkillsToPassDown() {
        skillsToPassDown.clear();
    }
    
    @Override
    public boolean hasSkillToPassDown(ResourceLocation skillId) {
        return skillsToPassDown.contains(skillId);
    }
    
    @Override
    public net.minecraft.nbt.CompoundTag serializeNBT() {
        // The result is a skillsToPassDown list holding one string per ID in namespace:path form,
        // ordered by HashSet iteration, which is not stable.
        net.minecraft.nbt.CompoundTag nbt = new net.minecraft.nbt.CompoundTag();
        
        net.minecraft.nbt.ListTag skillsList = new net.minecraft.nbt.ListTag();
        for (ResourceLocation skillId : skillsToPassDown) {
            skillsList.add(StringTag.m_129297_(skillId.toString()));
        }
        
        nbt.m_128365_("skillsToPassDown", skillsList);
        return nbt;
    }
    
    @Override
    public void deserializeNBT(net.minecraft.nbt.CompoundTag nbt) {
        // Clearing first makes loading replace the set rather than merge into it, so a tag with no
        // skillsToPassDown list leaves the set empty.
        skillsToPassDown.clear();
        
        if (nbt.m_128425_("skillsToPassDown", Tag.TAG_LIST)) {
            net.minecraft.nbt.ListTag skillsList = nbt.m_128437_("skillsToPassDown", Tag.TAG_STRING);
            for (Tag skillTag : skillsList) {
                try {
                    // An entry whose string can't form a ResourceLocation throws here and is
                    // skipped, while the other entries still load.
                    ResourceLocation skillId = new ResourceLocation(skillTag.m_7916_());
                    skillsToPassDown.add(skillId);
                } catch (Exception e) {
                }
            }
        }
    }
}
