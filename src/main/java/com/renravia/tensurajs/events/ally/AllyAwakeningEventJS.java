/*
 * Carries an ally's awakening change to KubeJS scripts as a read-only snapshot. The constructor
 * stores eleven values, and each getter returns one of them unchanged. Every field is final, so a
 * script can read the old and new flags, type, block state, cost and the rest but cannot alter
 * them. The only behaviour beyond reading is cancel(), which wraps the base cancellation.
 */
package com.renravia.tensurajs.events.ally;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

public class AllyAwakeningEventJS extends EventJS {
    private final EntityWrapper ally;
    private final boolean oldAwakening;
    private final boolean newAwakening;
    private final String awakeningType;
    private final long timestamp;
    private final boolean isBlocked;
    private final String reason;
    private final double cost;
    private final String skill;
    private final boolean isPermanent;
    private final int duration;

    /**
     * Values are stored exactly as passed, with no checks. A null wrapper or string, a negative
     * cost or a zero duration all pass through, and isPermanent and duration are kept
     * independently of each other.
     */
    public AllyAwakeningEventJS(EntityWrapper ally, boolean oldAwakening, boolean newAwakening, String awakeningType, long timestamp, boolean isBlocked, String reason, double cost, String skill, boolean isPermanent, int duration) {
        this.ally = ally;
        this.oldAwakening = oldAwakening;
        this.newAwakening = newAwakening;
        this.awakeningType = awakeningType;
        this.timestamp = timestamp;
        this.isBlocked = isBlocked;
        this.reason = reason;
        this.cost = cost;
        this.skill = skill;
        this.isPermanent = isPermanent;
        this.duration = duration;
    }

    public EntityWrapper getAlly() {
        return ally;
    }

    public boolean getOldAwakening() {
        return oldAwakening;
    }

    public boolean getNewAwakening() {
        return newAwakening;
    }

    public String getAwakeningType() {
        return awakeningType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public String getReason() {
        return reason;
    }

    public double getCost() {
        return cost;
    }

    public String getSkill() {
        return skill;
    }

    public boolean isPermanent() {
        return isPermanent;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public Object cancel() {
        // 捕获取消时抛出的异常，避免中断
        try {
            // When the base call returns normally, its result is handed back. Any Exception yields
            // null instead, so a null result does not show which of the two happened.
            return super.cancel();
        } catch (Exception e) {
            return null;
        }
    }
}
