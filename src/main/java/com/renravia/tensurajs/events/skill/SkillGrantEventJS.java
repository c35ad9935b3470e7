/*
 * Describes a skill being granted to an entity, including whether the grant is temporary and how
 * long it lasts. The skill, instance and target are fixed at construction; only the cancelled flag
 * can change, through setCancelled or cancel.
 */
package com.renravia.tensurajs.events.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event that fires when a skill is granted to a player
 */
public class SkillGrantEventJS extends EventJS {
    private final ManasSkill skill;
    private final ManasSkillInstance instance;
    private final EntityWrapper entity;
    private final boolean temporary;
    /**
     * Stored as given whatever the temporary flag says; nothing here ties the two together or
     * checks the value's range.
     */
    private final int duration;
    private boolean cancelled = false;

    public SkillGrantEventJS(ManasSkill skill, ManasSkillInstance instance, EntityWrapper entity, boolean temporary, int duration) {
        this.skill = skill;
        this.instance = instance;
        this.entity = entity;
        this.temporary = temporary;
        this.duration = duration;
    }

    public ManasSkill getSkill() { return skill; }
    public ManasSkillInstance getInstance() { return instance; }
    public EntityWrapper getEntity() { return entity; }
    public boolean isTemporary() { return temporary; }
    public int getDuration() { return duration; }
    /**
     * Id and name are derived from the skill on each call rather than stored, so a null skill
     * makes them throw.
     */
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public String getSkillName() { return skill.getName().getString(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override
    public Object cancel() { this.cancelled = true; return null; }
}
