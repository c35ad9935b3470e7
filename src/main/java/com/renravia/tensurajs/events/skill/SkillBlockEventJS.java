/*
 * Reports a skill that was blocked from being learned or activated for an entity, with one flag
 * for each kind of block. Scripts can set the cancelled flag through setCancelled or cancel; the
 * class only stores it for the caller to read through isCancelled.
 */
package com.renravia.tensurajs.events.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event that fires when a skill is blocked from being learned or activated
 */
public class SkillBlockEventJS extends EventJS {
    private final ManasSkill skill;
    private final EntityWrapper entity;
    private final boolean activationBlocked;
    private final boolean learningBlocked;
    private boolean cancelled = false;

    public SkillBlockEventJS(ManasSkill skill, EntityWrapper entity, boolean activationBlocked, boolean learningBlocked) {
        this.skill = skill;
        this.entity = entity;
        this.activationBlocked = activationBlocked;
        this.learningBlocked = learningBlocked;
    }

    public ManasSkill getSkill() { return skill; }
    public EntityWrapper getEntity() { return entity; }
    public boolean isActivationBlocked() { return activationBlocked; }
    public boolean isLearningBlocked() { return learningBlocked; }
    /**
     * Id and name are looked up from the skill on every call, so a null skill makes both getters
     * throw.
     */
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public String getSkillName() { return skill.getName().getString(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override
    public Object cancel() { this.cancelled = true; return null; }
}
