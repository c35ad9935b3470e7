/*
 * Immutable snapshot of one stat change on an entity's race: the stat name, its value before and
 * after, and whether it was an override. getStatChange works out the difference from the two
 * stored values.
 */
package com.renravia.tensurajs.events.race;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event that fires when a race stat override is applied
 */
public class RaceStatOverrideEventJS extends EventJS {
    private final EntityWrapper entity;
    private final ResourceLocation raceId;
    private final String statName;
    private final double oldValue;
    private final double newValue;
    private final boolean isOverride;

    public RaceStatOverrideEventJS(EntityWrapper entity, ResourceLocation raceId, String statName, double oldValue, double newValue, boolean isOverride) {
        this.entity = entity;
        this.raceId = raceId;
        this.statName = statName;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.isOverride = isOverride;
    }

    public EntityWrapper getEntity() { return entity; }
    public ResourceLocation getRaceId() { return raceId; }
    public String getStatName() { return statName; }
    public double getOldValue() { return oldValue; }
    public double getNewValue() { return newValue; }
    public boolean isOverride() { return isOverride; }
    /**
     * Computed on each call as new minus old, so a rise from 20.0 to 25.5 gives 5.5, and a drop
     * gives a negative number.
     */
    public double getStatChange() { return newValue - oldValue; }
}
