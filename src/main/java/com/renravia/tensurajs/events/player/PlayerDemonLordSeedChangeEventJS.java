/*
 * Snapshot of a demon lord seed flag change for KubeJS scripts, with its own cancellation flag.
 * cancel() and setCancelled() both write that flag, and isCancelled() reads it back, while the old
 * and new values and blocked stay final.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * 玩家魔王种变化事件
 */
public class PlayerDemonLordSeedChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final boolean oldDemonLordSeed;
    private final boolean newDemonLordSeed;
    /**
     * blocked is set by the caller and stays fixed; it is separate from cancelled, which scripts
     * can change.
     */
    private final boolean blocked;
    private boolean cancelled = false;

    public PlayerDemonLordSeedChangeEventJS(EntityWrapper entity, boolean oldDemonLordSeed, boolean newDemonLordSeed, boolean blocked) {
        this.entity = entity;
        this.oldDemonLordSeed = oldDemonLordSeed;
        this.newDemonLordSeed = newDemonLordSeed;
        this.blocked = blocked;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public boolean getOldDemonLordSeed() {
        return oldDemonLordSeed;
    }

    public boolean getNewDemonLordSeed() {
        return newDemonLordSeed;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        // Passing false clears a cancellation made earlier by cancel().
        this.cancelled = cancelled;
    }

    @Override
    public Object cancel() {
        // The base class's cancel is not called, so cancellation is recorded only in this class's
        // own flag.
        this.cancelled = true;
        return null;
    }
}
