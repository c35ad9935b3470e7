package com.renravia.tensurajs.events.damage;

import dev.latvian.mods.kubejs.event.EventJS;

import obf.EntityWrapper;

/**
 * JavaScript wrapper for damage modification events
 * Allows modification of damage amounts
 */
public class DamageModificationEventJS extends EventJS {
    /**
     * The two wrappers stay fixed for the life of the event, and only the amount changes.
     */
    private final EntityWrapper attacker;
    private final EntityWrapper victim;
    /**
     * This field is not final because scripts change it through the three mutators below.
     */
    private double damageAmount;

    public DamageModificationEventJS(EntityWrapper attacker, EntityWrapper victim, double damageAmount) {
        this.attacker = attacker;
        this.victim = victim;
        this.damageAmount = damageAmount;
    }

    /**
     * Get the attacker who dealt the damage
     * @return The attacker entity wrapper
     */
    public EntityWrapper getAttacker() {
        return attacker;
    }

    /**
     * Get the attacker entity
     * @return The attacker entity, or null if there is no attacker
     */
    public Object getAttackerEntity() {
        return attacker != null ? attacker.getEntity() : null;
    }

    /**
     * Get the victim who received the damage
     * @return The victim entity wrapper
     */
    public EntityWrapper getVictim() {
        return victim;
    }

    /**
     * Get the victim entity
     * @return The victim entity, or null if there is no victim
     */
    public Object getVictimEntity() {
        return victim != null ? victim.getEntity() : null;
    }

    /**
     * Get the current damage amount
     * @return The damage amount
     */
    public double getDamageAmount() {
        return damageAmount;
    }

    /**
     * Set the damage amount
     * @param amount New damage amount (clamped to >= 0)
     */
    public void setDamageAmount(double amount) {
        // NaN is not floored, because Math.max returns NaN when either argument is NaN.
        this.damageAmount = Math.max(0.0, amount);
    }

    /**
     * Multiply the damage amount by a factor
     * @param factor The multiplier to apply
     */
    public void multiplyDamage(double factor) {
        // There is no clamp here, so a negative factor gives a negative amount: 10.0 * -0.5 =
        // -5.0. Only setDamageAmount floors at zero.
        this.damageAmount *= factor;
    }

    /**
     * Add to the damage amount
     * @param amount The amount to add
     */
    public void addDamage(double amount) {
        // This is also unclamped: adding -5.0 to 3.0 leaves -2.0.
        this.damageAmount += amount;
    }
}
