package com.renravia.tensurajs.events.race;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

import obf.EntityWrapper;

/**
 * Event fired when an entity attempts to evolve from one race to another.
 * Scripts can cancel the evolution.
 */
public class RaceEvolutionEventJS extends EventJS {
    private final EntityWrapper entity;
    private final ResourceLocation oldRace;
    private final ResourceLocation newRace;
    /**
     * Reported as given; this class never ties it to cancellation, so a script may cancel an
     * evolution that meets requirements or leave one that doesn't.
     */
    private final boolean meetsRequirements;
    /**
     * Starts false; setCancelled(false) can undo a cancel made by an earlier handler.
     */
    private boolean cancelled = false;

    public RaceEvolutionEventJS(EntityWrapper entity, ResourceLocation oldRace,
            ResourceLocation newRace, boolean meetsRequirements) {
        this.entity = entity;
        this.oldRace = oldRace;
        this.newRace = newRace;
        this.meetsRequirements = meetsRequirements;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public ResourceLocation getOldRace() {
        return oldRace;
    }

    public ResourceLocation getNewRace() {
        return newRace;
    }

    public boolean meetsRequirements() {
        return meetsRequirements;
    }

    /**
     * @return true if the evolution was cancelled by a script
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Sets whether this evolution attempt is cancelled.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public Object cancel() {
        this.cancelled = true;
        return null;
    }
}
