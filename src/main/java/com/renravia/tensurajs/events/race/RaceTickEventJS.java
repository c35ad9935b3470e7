/*
 * Hands scripts the entity and its race id for one periodic race tick; both are fixed at
 * construction and only read back.
 */
package com.renravia.tensurajs.events.race;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * Event fired periodically for entities with a specific race.
 */
public class RaceTickEventJS extends EventJS {
    private final EntityWrapper entity;
    /**
     * Kept as a plain String, unlike the ResourceLocation race ids in the creation and stat
     * override events.
     */
    private final String raceId;

    public RaceTickEventJS(EntityWrapper entity, String raceId) {
        this.entity = entity;
        this.raceId = raceId;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public String getRaceId() {
        return raceId;
    }
}
