/*
 * Carries a skill cooldown change for one entity: the skill, its instance, and the cooldown before
 * and after. Apart from a cancelled flag that scripts can set, every field is fixed at
 * construction.
 */
package com.renravia.tensurajs.events.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event that fires when skill cooldowns are updated
 */
public class SkillCooldownUpdateEventJS extends EventJS {
    private final ManasSkill skill;
    private final ManasSkillInstance instance;
    private final EntityWrapper entity;
    /**
     * Both cooldowns are plain ints stored as passed in; no range is checked and no difference is
     * worked out here.
     */
    private final int oldCooldown;
    private final int newCooldown;
    private boolean cancelled = false;

    public SkillCooldownUpdateEventJS(ManasSkill skill, ManasSkillInstance instance, EntityWrapper entity, int oldCooldown, int newCooldown) {
        this.skill = skill;
        this.instance = instance;
        this.entity = entity;
        this.oldCooldown = oldCooldown;
        this.newCooldown = newCooldown;
    }

    public ManasSkill getSkill() { return skill; }
    public ManasSkillInstance getInstance() { return instance; }
    public EntityWrapper getEntity() { return entity; }
    public int getOldCooldown() { return oldCooldown; }
    public int getNewCooldown() { return newCooldown; }
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public String getSkillName() { return skill.getName().getString(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override
    public Object cancel() { this.cancelled = true; return null; }
}
