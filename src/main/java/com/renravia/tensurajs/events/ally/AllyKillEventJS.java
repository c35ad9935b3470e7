/*
 * Describes a kill involving an ally as an immutable set of eleven values for KubeJS scripts. It
 * holds three entity wrappers (killer, victim and ally), the kill type, damage and time, combat
 * flags, weapon, skill and the critical flag. Every field is final and set once in the
 * constructor, and the getters return them unchanged. cancel() wraps the base call and returns
 * null instead of letting an Exception escape.
 */
package com.renravia.tensurajs.events.ally;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

public class AllyKillEventJS extends EventJS {
    private final EntityWrapper killer;
    private final EntityWrapper victim;
    /**
     * The ally is held separately from killer and victim. The constructor does not compare them,
     * so the same wrapper may appear in more than one role.
     */
    private final EntityWrapper ally;
    private final String killType;
    private final double damage;
    private final long timestamp;
    private final boolean isPvP;
    private final boolean isPvE;
    private final String weapon;
    private final String skill;
    private final boolean isCritical;

    public AllyKillEventJS(EntityWrapper killer, EntityWrapper victim, EntityWrapper ally, String killType, double damage, long timestamp, boolean isPvP, boolean isPvE, String weapon, String skill, boolean isCritical) {
        this.killer = killer;
        this.victim = victim;
        this.ally = ally;
        this.killType = killType;
        this.damage = damage;
        this.timestamp = timestamp;
        // isPvP and isPvE are stored independently, and no rule here forbids both being true or
        // both false.
        this.isPvP = isPvP;
        this.isPvE = isPvE;
        this.weapon = weapon;
        this.skill = skill;
        this.isCritical = isCritical;
    }

    public EntityWrapper getKiller() {
        return killer;
    }

    public EntityWrapper getVictim() {
        return victim;
    }

    public EntityWrapper getAlly() {
        return ally;
    }

    public String getKillType() {
        return killType;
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

    @Override
    public Object cancel() {
        // 捕获取消时抛出的异常，避免中断
        try {
            // The base result is returned when no Exception occurs, and null otherwise.
            return super.cancel();
        } catch (Exception e) {
            return null;
        }
    }
}
