/*
 * Announces that a skill is being removed from an entity, with a blacklist flag from the caller
 * and a cancelled flag that scripts can set. The skill id and name are derived from the stored
 * skill on each call.
 */
package com.renravia.tensurajs.events.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event that fires when a skill is removed
 */
public class SkillDeleteEventJS extends EventJS {
    private final ManasSkill skill;
    private final EntityWrapper entity;
    /**
     * Only passed through; this class gives it no meaning beyond the isBlacklist getter.
     */
    private final boolean blacklist;
    private boolean cancelled = false;

    public SkillDeleteEventJS(ManasSkill skill, EntityWrapper entity, boolean blacklist) {
        this.skill = skill;
        this.entity = entity;
        this.blacklist = blacklist;
    }

    public ManasSkill getSkill() { return skill; }
    public EntityWrapper getEntity() { return entity; }
    public boolean isBlacklist() { return blacklist; }
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public String getSkillName() { return skill.getName().getString(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override
    public Object cancel() { this.cancelled = true; return null; }
}
