/*
 * Snapshot of an entity's owner change for KubeJS scripts. Owners are given as UUIDs, along with
 * whether the change is temporary and its duration.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import java.util.UUID;

import obf.EntityWrapper;

public class PlayerOwnerChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final UUID oldOwner;
    private final UUID newOwner;
    /**
     * temporary and duration are stored independently, so a non-temporary change can still carry a
     * nonzero duration.
     */
    private final boolean temporary;
    private final int duration;

    public PlayerOwnerChangeEventJS(EntityWrapper entity, UUID oldOwner, UUID newOwner, boolean temporary, int duration) {
        this.entity = entity;
        this.oldOwner = oldOwner;
        this.newOwner = newOwner;
        this.temporary = temporary;
        this.duration = duration;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public UUID getOldOwner() {
        return oldOwner;
    }

    public UUID getNewOwner() {
        return newOwner;
    }

    public boolean isTemporary() {
        return temporary;
    }

    public int getDuration() {
        return duration;
    }
}
