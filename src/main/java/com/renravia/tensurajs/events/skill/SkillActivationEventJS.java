/*
 * Describes one skill key press or toggle for scripts, with one constructor for each case. The
 * press constructor takes an explicit skill, key number and held time; the toggle constructor gets
 * the skill from the instance and wraps the player itself. Scripts may change held ticks and the
 * toggled state and may cancel, all through plain fields that this class does not act on.
 */
package com.renravia.tensurajs.events.skill;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import obf.EntityWrapper;

/**
 * Event that fires when a skill is pressed/activated or toggled
 */
public class SkillActivationEventJS extends EventJS {
    private final ManasSkill skill;
    private final ManasSkillInstance instance;
    private final EntityWrapper entity;
    private final int keyNumber;
    /**
     * Can be changed through setHeldTicks, unlike the skill, instance, entity and key number above
     * it.
     */
    private int heldTicks;
    private String action;
    private int mode;
    private boolean toggled;
    private boolean cancelled = false;

    public SkillActivationEventJS(ManasSkill skill, ManasSkillInstance instance, EntityWrapper entity, int keyNumber, int heldTicks) {
        this.skill = skill;
        this.instance = instance;
        this.entity = entity;
        this.keyNumber = keyNumber;
        this.heldTicks = heldTicks;
        // Press events always report action "press", mode 0 and not toggled; only the second
        // constructor lets a caller choose the action and mode.
        this.action = "press";
        this.mode = 0;
        this.toggled = false;
    }

    public SkillActivationEventJS(Player player, ManasSkillInstance instance, String action, int mode) {
        // Read from the instance, so a null instance throws a NullPointerException here before any
        // field is set.
        this.skill = instance.getSkill();
        this.instance = instance;
        this.entity = new EntityWrapper(player);
        // No key is involved on this path, so the key number and held ticks both default to 0.
        this.keyNumber = 0;
        this.heldTicks = 0;
        this.action = action;
        this.mode = mode;
        this.toggled = false;
    }

    public ManasSkill getSkill() { return skill; }
    public ManasSkillInstance getInstance() { return instance; }
    public EntityWrapper getEntity() { return entity; }
    public int getKeyNumber() { return keyNumber; }
    public int getHeldTicks() { return heldTicks; }
    public void setHeldTicks(int heldTicks) { this.heldTicks = heldTicks; }
    public String getAction() { return action; }
    public int getMode() { return mode; }
    public boolean isToggled() { return toggled; }
    public void setToggled(boolean toggled) { this.toggled = toggled; }
    public ResourceLocation getSkillId() { return skill.getRegistryName(); }
    public String getSkillName() { return skill.getName().getString(); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override
    public Object cancel() { this.cancelled = true; return null; }
}
