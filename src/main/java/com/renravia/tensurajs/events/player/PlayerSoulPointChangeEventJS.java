/*
 * Immutable record of a soul point change, giving KubeJS scripts the entity, the old and new
 * counts, and their signed difference.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * 玩家魂点变更事件
 */
public class PlayerSoulPointChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final int oldSoulPoints;
    private final int newSoulPoints;

    public PlayerSoulPointChangeEventJS(EntityWrapper entity, int oldSoulPoints, int newSoulPoints) {
        this.entity = entity;
        this.oldSoulPoints = oldSoulPoints;
        this.newSoulPoints = newSoulPoints;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public int getOldSoulPoints() {
        return oldSoulPoints;
    }

    public int getNewSoulPoints() {
        return newSoulPoints;
    }

    public int getSoulPointChange() {
        // This is new minus old, so 10 to 4 gives -6. It is plain int subtraction, so extreme
        // values can wrap around.
        return newSoulPoints - oldSoulPoints;
    }
}
