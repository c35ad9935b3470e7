/*
 * Records a hero egg flag change for KubeJS scripts, together with a cancellation flag owned by
 * this class. The cancel() override sets that flag instead of calling the base cancellation, and
 * setCancelled() can set or clear it.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * 玩家勇者卵变化事件
 */
public class PlayerHeroEggChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final boolean oldHeroEgg;
    private final boolean newHeroEgg;
    /**
     * blocked comes from the caller and never changes, independently of cancelled.
     */
    private final boolean blocked;
    private boolean cancelled = false;

    public PlayerHeroEggChangeEventJS(EntityWrapper entity, boolean oldHeroEgg, boolean newHeroEgg, boolean blocked) {
        this.entity = entity;
        this.oldHeroEgg = oldHeroEgg;
        this.newHeroEgg = newHeroEgg;
        this.blocked = blocked;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public boolean getOldHeroEgg() {
        return oldHeroEgg;
    }

    public boolean getNewHeroEgg() {
        return newHeroEgg;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public Object cancel() {
        // This only sets the local flag, so isCancelled() becomes true. super.cancel() is never
        // invoked.
        this.cancelled = true;
        return null;
    }
}
