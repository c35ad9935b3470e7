// Stand-in for ManasCore's ManasSkill (outside code): a kind of skill, known by the id it is registered under.
package com.github.manasmods.manascore.api.skills;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Derives the skill's name, description and icon path from its registry id (null before
 * registration) and answers most other questions with fixed values: 100 mastery, one mode, no
 * scrolling, toggling or ticking.
 */
public class ManasSkill {
    /** Null until the skill is registered. */
    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getKey(this);
    }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : Component.m_237115_(id.m_135827_() + ".skill." + id.m_135815_());
    }

    public MutableComponent getSkillDescription() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : Component.m_237115_(id.m_135827_() + ".skill." + id.m_135815_() + ".description");
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return id == null ? null : new ResourceLocation(id.m_135827_(), "textures/skill/" + id.m_135815_() + ".png");
    }

    public int getMaxMastery() {
        return 100;
    }

    /** The modes an instance of the skill scrolls through. */
    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return mode;
    }

    public boolean canScroll(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public Component getModeName(ManasSkillInstance instance, int mode) {
        return Component.m_237113_("");
    }

    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }
}
