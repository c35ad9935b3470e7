/*
 * Carries the entity and race id of one race ability use to scripts. getPlayer reaches through the
 * wrapper instead of holding a second reference.
 */
package com.renravia.tensurajs.events.race;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * Event fired when an entity's race ability is used/activated.
 */
public class RaceAbilityEventJS extends EventJS {
    private final EntityWrapper entity;
    private final String raceId;

    public RaceAbilityEventJS(EntityWrapper entity, String raceId) {
        this.entity = entity;
        this.raceId = raceId;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    /**
     * Returns whatever the wrapper's getEntity gives, typed as Object, so callers must cast it
     * themselves.
     */
    public Object getPlayer() {
        return entity.getEntity();
    }

    public String getRaceId() {
        return raceId;
    }
}
