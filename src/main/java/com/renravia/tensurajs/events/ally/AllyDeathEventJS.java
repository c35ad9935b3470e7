/*
 * Exposes an ally's death to KubeJS scripts as an immutable snapshot of twelve values: victim,
 * killer, cause, damage, time, combat flags, weapon, skill, critical flag and respawn data. The
 * constructor is the only writer, and the getters only return the stored values. cancel() defers
 * to the base class, but swallows any Exception it throws so the script keeps running.
 */
package com.renravia.tensurajs.events.ally;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

public class AllyDeathEventJS extends EventJS {
    private final EntityWrapper deadAlly;
    /**
     * The killer is stored as given, with no null check, so getKiller() returns null when the
     * caller passed none, for example for environmental deaths.
     */
    private final EntityWrapper killer;
    private final String deathCause;
    private final double damage;
    private final long timestamp;
    /**
     * isPvP and isPvE are two separate caller-supplied flags, and nothing here keeps them mutually
     * exclusive, so both or neither may be true.
     */
    private final boolean isPvP;
    private final boolean isPvE;
    private final String weapon;
    private final String skill;
    private final boolean isCritical;
    private final boolean isRespawnable;
    /**
     * respawnTime is kept regardless of isRespawnable, so a non-respawnable ally can still report
     * a nonzero time.
     */
    private final int respawnTime;

    public AllyDeathEventJS(EntityWrapper deadAlly, EntityWrapper killer, String deathCause, double damage, long timestamp, boolean isPvP, boolean isPvE, String weapon, String skill, boolean isCritical, boolean isRespawnable, int respawnTime) {
        this.deadAlly = deadAlly;
        this.killer = killer;
        this.deathCause = deathCause;
        this.damage = damage;
        this.timestamp = timestamp;
        this.isPvP = isPvP;
        this.isPvE = isPvE;
        this.weapon = weapon;
        this.skill = skill;
        this.isCritical = isCritical;
        this.isRespawnable = isRespawnable;
        this.respawnTime = respawnTime;
    }

    public EntityWrapper getDeadAlly() {
        return deadAlly;
    }

    public EntityWrapper getKiller() {
        return killer;
    }

    public String getDeathCause() {
        return deathCause;
    }

    public double getDamage() {
        return damage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isPvP() {
        return isPvP;
    }

    public boolean isPvE() {
        return isPvE;
    }

    public String getWeapon() {
        return weapon;
    }

    public String getSkill() {
        return skill;
    }

    public boolean isCritical() {
        return isCritical;
    }

    public boolean isRespawnable() {
        return isRespawnable;
    }

    public int getRespawnTime() {
        return respawnTime;
    }

    @Override
    public Object cancel() {
        // 捕获取消时抛出的异常，避免中断
        try {
            // Returns the base result, or null if the base cancel threw an Exception.
            return super.cancel();
        } catch (Exception e) {
            return null;
        }
    }
}
