/*
 * Reports a skill being revoked from an entity, with a flag for whether the removal is permanent.
 * Scripts get the skill, its instance and the entity, plus getPlayer as a shortcut through the
 * wrapper. They may set a cancelled flag, which this class only stores.
 */
package com.renravia.tensurajs.events.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event that fires when a skill is revoked (removed)
 */
public class SkillRevokeEventJS extends EventJS {
    private final ManasSkill skill;
    private final ManasSkillInstance instance;
    private final EntityWrapper entity;
    private final boolean permanent;
    private boolean cancelled = false;

    public SkillRevokeEventJS(ManasSkill skill, ManasSkillInstance instance, EntityWrapper entity, boolean permanent) {
        this.skill = skill;
        this.instance = instance;
        this.entity = entity;
        this.permanent = permanent;
    }

    public ManasSkill getSkill() { return skill; }
    public ManasSkillInstance getInstance() { return instance; }
    public EntityWrapper getEntity() { return entity; }
    /**
     * Returns the wrapper's getEntity result typed as Object, so callers must cast it themselves.
     */
    public Object getPlayer() { return entity.getEntity(); }
    public boolean isPermanent() { return permanent; }
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public String getSkillName() { return skill.getName().getString(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override
    public Object cancel() { this.cancelled = true; return null; }
}
