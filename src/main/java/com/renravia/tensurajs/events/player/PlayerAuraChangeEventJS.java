/*
 * Snapshot of an aura change for KubeJS scripts, holding the old, new and maximum aura and a
 * percentage flag. Alongside plain getters, it derives the current fill percentage and the signed
 * change from the stored values.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * 玩家光环变化事件
 */
public class PlayerAuraChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final double oldAura;
    private final double newAura;
    private final double maxAura;
    private final boolean percentageChange;

    public PlayerAuraChangeEventJS(EntityWrapper entity, double oldAura, double newAura, double maxAura, boolean percentageChange) {
        this.entity = entity;
        this.oldAura = oldAura;
        this.newAura = newAura;
        this.maxAura = maxAura;
        this.percentageChange = percentageChange;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public Object getPlayer() {
        // The entity is not null-checked, so a null wrapper makes this throw a
        // NullPointerException.
        return entity.getEntity();
    }

    public double getOldAura() {
        return oldAura;
    }

    public double getNewAura() {
        return newAura;
    }

    public double getMaxAura() {
        return maxAura;
    }

    public double getAuraPercentage() {
        // For example, new 50 and max 200 give 25.0. A max of zero or less returns 0.0 instead of
        // dividing.
        return maxAura > 0 ? (newAura / maxAura) * 100.0 : 0.0;
    }

    public boolean isPercentageChange() {
        // This flag is only stored and returned; the calculations in this class do not use it.
        return percentageChange;
    }

    public double getAuraChange() {
        // The result is signed, so old 80 and new 50 give -30.0.
        return newAura - oldAura;
    }
}
