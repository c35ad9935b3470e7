/*
 * Reports a change of an ally's owner to KubeJS scripts as an immutable snapshot. Owners are
 * identified by UUID rather than by entity wrapper, and the event also carries the change type,
 * timing, block state, reason and the temporary, permanent and forced flags. The constructor
 * stores all eleven values as given, and the getters return them unchanged. cancel() wraps the
 * base cancellation so a thrown Exception becomes a null return.
 */
package com.renravia.tensurajs.events.ally;

import dev.latvian.mods.kubejs.event.EventJS;

import java.util.UUID;

import obf.EntityWrapper;

public class AllyOwnerChangeEventJS extends EventJS {
    private final EntityWrapper ally;
    /**
     * oldOwner and newOwner are not compared or null-checked, so they may be equal, or either may
     * be null.
     */
    private final UUID oldOwner;
    private final UUID newOwner;
    private final String changeType;
    /**
     * isTemporary and isPermanent are two independent flags. Nothing here stops both being true,
     * and duration is kept whatever their values.
     */
    private final boolean isTemporary;
    private final int duration;
    private final long timestamp;
    private final boolean isBlocked;
    private final String reason;
    private final boolean isPermanent;
    private final boolean isForced;

    public AllyOwnerChangeEventJS(EntityWrapper ally, UUID oldOwner, UUID newOwner, String changeType, boolean isTemporary, int duration, long timestamp, boolean isBlocked, String reason, boolean isPermanent, boolean isForced) {
        this.ally = ally;
        this.oldOwner = oldOwner;
        this.newOwner = newOwner;
        this.changeType = changeType;
        this.isTemporary = isTemporary;
        this.duration = duration;
        this.timestamp = timestamp;
        this.isBlocked = isBlocked;
        this.reason = reason;
        this.isPermanent = isPermanent;
        this.isForced = isForced;
    }

    public EntityWrapper getAlly() {
        return ally;
    }

    public UUID getOldOwner() {
        return oldOwner;
    }

    public UUID getNewOwner() {
        return newOwner;
    }

    public String getChangeType() {
        return changeType;
    }

    public boolean isTemporary() {
        return isTemporary;
    }

    public int getDuration() {
        return duration;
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

    public boolean isPermanent() {
        return isPermanent;
    }

    public boolean isForced() {
        return isForced;
    }

    @Override
    public Object cancel() {
        // 捕获取消时抛出的异常，避免中断
        try {
            // The base result passes through unless an Exception is thrown, in which case null is
            // returned.
            return super.cancel();
        } catch (Exception e) {
            return null;
        }
    }
}
