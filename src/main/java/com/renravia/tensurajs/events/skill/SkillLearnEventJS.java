/*
 * Reports a skill being learned by an entity, together with three flags naming what led to it: a
 * character reset, a first join or a race reset. The skill, its instance and the entity are fixed
 * at construction. Scripts may change only the cancelled flag, which this class stores but does
 * not act on.
 */
package com.renravia.tensurajs.events.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event that fires when a skill is learned by an entity
 */
public class SkillLearnEventJS extends EventJS {
    private final ManasSkill skill;
    private final ManasSkillInstance instance;
    private final EntityWrapper entity;
    /**
     * The three source flags are independent booleans; the constructor does not require exactly
     * one of them to be true, so all three may be false.
     */
    private final boolean fromCharacterReset;
    private final boolean fromFirstJoin;
    private final boolean fromRaceReset;
    private boolean cancelled = false;

    public SkillLearnEventJS(ManasSkill skill, ManasSkillInstance instance, EntityWrapper entity, 
                            boolean fromCharacterReset, boolean fromFirstJoin, boolean fromRaceReset) {
        this.skill = skill;
        this.instance = instance;
        this.entity = entity;
        this.fromCharacterReset = fromCharacterReset;
        this.fromFirstJoin = fromFirstJoin;
        this.fromRaceReset = fromRaceReset;
    }

    public ManasSkill getSkill() { return skill; }
    public ManasSkillInstance getInstance() { return instance; }
    public EntityWrapper getEntity() { return entity; }
    public boolean isFromCharacterReset() { return fromCharacterReset; }
    public boolean isFromFirstJoin() { return fromFirstJoin; }
    public boolean isFromRaceReset() { return fromRaceReset; }
    /**
     * Resolved through the skill each time it is called.
     */
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public String getSkillName() { return skill.getName().getString(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override
    public Object cancel() { this.cancelled = true; return null; }
}
