/*
 * Snapshot of a magicule change for KubeJS scripts, holding the old, new and maximum amounts and a
 * percentage flag. Beyond plain getters, it derives the fill percentage and the signed difference
 * from the stored numbers.
 */
package com.renravia.tensurajs.events.player;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * 玩家魔素量变化事件
 */
public class PlayerMagiculeChangeEventJS extends EventJS {
    private final EntityWrapper entity;
    private final double oldMagicule;
    private final double newMagicule;
    private final double maxMagicule;
    private final boolean percentageChange;

    public PlayerMagiculeChangeEventJS(EntityWrapper entity, double oldMagicule, double newMagicule, double maxMagicule, boolean percentageChange) {
        this.entity = entity;
        this.oldMagicule = oldMagicule;
        this.newMagicule = newMagicule;
        this.maxMagicule = maxMagicule;
        this.percentageChange = percentageChange;
    }

    public EntityWrapper getEntity() {
        return entity;
    }

    public Object getPlayer() {
        // There is no null check, so a null wrapper throws a NullPointerException here.
        return entity.getEntity();
    }

    public double getOldMagicule() {
        return oldMagicule;
    }

    public double getNewMagicule() {
        return newMagicule;
    }

    public double getMaxMagicule() {
        return maxMagicule;
    }

    public double getMagiculePercentage() {
        // For example, 300 out of 1200 gives 25.0. A max of zero or below returns 0.0, avoiding
        // division by zero.
        return maxMagicule > 0 ? (newMagicule / maxMagicule) * 100.0 : 0.0;
    }

    public boolean isPercentageChange() {
        // This is stored only; neither calculation in this class reads it.
        return percentageChange;
    }

    public double getMagiculeChange() {
        // The change is signed. Old 100 and new 160 give 60.0, and the reverse gives -60.0.
        return newMagicule - oldMagicule;
    }
}
