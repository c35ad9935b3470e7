/*
 * Immutable record of a race being created, passed to scripts: an id, a display name and three
 * flags saying which parts the race has. Every value is fixed in the constructor and only read
 * back through getters.
 */
package com.renravia.tensurajs.events.race;

import dev.latvian.mods.kubejs.event.EventJS;

import net.minecraft.resources.ResourceLocation;

/**
 * Event that fires when creating a race
 */
public class RaceCreationEventJS extends EventJS {
    private final ResourceLocation raceId;
    private final String raceName;
    /**
     * Each flag is set by the caller and only reported here; this class does not check them
     * against the race.
     */
    private final boolean hasEvolution;
    private final boolean hasAttributes;
    private final boolean hasRaceSkills;

    public RaceCreationEventJS(ResourceLocation raceId, String raceName, boolean hasEvolution, boolean hasAttributes, boolean hasRaceSkills) {
        this.raceId = raceId;
        this.raceName = raceName;
        this.hasEvolution = hasEvolution;
        this.hasAttributes = hasAttributes;
        this.hasRaceSkills = hasRaceSkills;
    }

    public ResourceLocation getRaceId() {
        return raceId;
    }

    public String getRaceName() {
        return raceName;
    }

    public boolean hasEvolution() {
        return hasEvolution;
    }

    public boolean hasAttributes() {
        return hasAttributes;
    }

    public boolean hasRaceSkills() {
        return hasRaceSkills;
    }
}
