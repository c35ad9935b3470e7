/*
 * Immutable record of a prestige change, giving KubeJS scripts the old value, the new value and
 * their difference.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

public class PlayerPrestigeChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final int oldPrestige;
    private final int newPrestige;

    public PlayerPrestigeChangeEventJS(EntityWrapper entity, int oldPrestige, int newPrestige) {
        this.entity = entity;
        this.oldPrestige = oldPrestige;
        this.newPrestige = newPrestige;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public int getOldPrestige() {
        return oldPrestige;
    }

    public int getNewPrestige() {
        return newPrestige;
    }

    public int getPrestigeChange() {
        // The difference is signed. Old 3 and new 7 give 4, and a drop from 7 to 3 gives -4.
        return newPrestige - oldPrestige;
    }
}
