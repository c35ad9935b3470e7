/*
 * Lets KubeJS scripts read and adjust the amount gained when one entity kills another. The killer
 * and the killed entity are fixed, while gainAmount is the one mutable value, changed through the
 * three modifier methods.
 */
package com.renravia.tensurajs.events.ep;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

public class EPGainEventJS extends EventJS {
    private final EntityWrapper killer;
    private final EntityWrapper killed;
    private double gainAmount;

    public EPGainEventJS(EntityWrapper killer, EntityWrapper killed, double gainAmount) {
        this.killer = killer;
        this.killed = killed;
        this.gainAmount = gainAmount;
    }

    public EntityWrapper getKiller() {
        return killer;
    }

    /**
     * Returns null when no killer wrapper was supplied, instead of throwing.
     */
    public Object getKillerEntity() {
        return killer != null ? killer.getEntity() : null;
    }

    public EntityWrapper getKilled() {
        return killed;
    }

    public Object getKilledEntity() {
        return killed != null ? killed.getEntity() : null;
    }

    public double getGainAmount() {
        return gainAmount;
    }

    public void setGainAmount(double amount) {
        // Negative input is clamped. For example, setGainAmount(-3) stores 0.0, while 7.5 stores
        // 7.5.
        this.gainAmount = Math.max(0.0, amount);
    }

    public void multiplyGain(double factor) {
        // Unlike setGainAmount, this does not clamp. With a gain of 10 and a factor of -0.5, the
        // result is -5.
        this.gainAmount *= factor;
    }

    public void addGain(double amount) {
        // This is not clamped either, so addGain(-15) on a gain of 10 leaves -5.
        this.gainAmount += amount;
    }
}
