/*
 * Read-only report of a skill reaching mastery, holding the skill, its instance, the entity, a
 * mastery level and a learning point count. Unlike most of the skill events, it has no cancelled
 * flag and does not override cancel, so scripts have nothing to cancel here.
 */
package com.renravia.tensurajs.events.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event that fires when a skill is mastered
 */
public class SkillMasterEventJS extends EventJS {
    private final ManasSkill skill;
    private final ManasSkillInstance instance;
    private final EntityWrapper entity;
    /**
     * Both numbers are stored exactly as the caller passed them; no range is checked here.
     */
    private final int masteryLevel;
    private final int learningPoints;

    public SkillMasterEventJS(ManasSkill skill, ManasSkillInstance instance, EntityWrapper entity, int masteryLevel, int learningPoints) {
        this.skill = skill;
        this.instance = instance;
        this.entity = entity;
        this.masteryLevel = masteryLevel;
        this.learningPoints = learningPoints;
    }

    public ManasSkill getSkill() { return skill; }
    public ManasSkillInstance getInstance() { return instance; }
    public EntityWrapper getEntity() { return entity; }
    public int getMasteryLevel() { return masteryLevel; }
    public int getLearningPoints() { return learningPoints; }
    /**
     * Derived from the skill on each call, so they follow whatever the skill reports at that
     * moment.
     */
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public String getSkillName() { return skill.getName().getString(); }
}
