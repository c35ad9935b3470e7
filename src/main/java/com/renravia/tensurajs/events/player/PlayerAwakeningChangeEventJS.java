/*
 * Immutable record of a player's awakening flag changing, for KubeJS scripts. It holds the entity,
 * the flag before and after, and whether the change was blocked, all set once in the constructor.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * 玩家觉醒状态变化事件
 */
public class PlayerAwakeningChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final boolean oldAwakening;
    private final boolean newAwakening;
    /**
     * blocked is fixed at construction, and this class adds no cancel override or setter that
     * could change it.
     */
    private final boolean blocked;

    public PlayerAwakeningChangeEventJS(EntityWrapper entity, boolean oldAwakening, boolean newAwakening, boolean blocked) {
        this.entity = entity;
        this.oldAwakening = oldAwakening;
        this.newAwakening = newAwakening;
        this.blocked = blocked;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public boolean getOldAwakening() {
        return oldAwakening;
    }

    public boolean getNewAwakening() {
        return newAwakening;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
