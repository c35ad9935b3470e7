/*
 * Lets scripts read and change a living entity's Tensura existence values (EP, AP, MP, their
 * maximums, and the demon lord and hero flags) through static calls. Each method first turns the
 * script's object into a LivingEntity with KubeJSEntityHelper.asLiving. Current values and flags
 * are then read from or written to the IExistence storage from TensuraStorages, while maximums go
 * through EnergyHelper. Setters that write to the storage call markDirty after the write, every
 * setter returns true, and the numeric set methods clamp negative input to zero.
 */
package com.renravia.tensurajs.bindings;

import com.renravia.tensurajs.util.KubeJSEntityHelper;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

/** KubeJS {@code TensuraExistence} — Existence (EP/max EP/AP/max AP/MP/max MP, demon lord / hero flags). */
public final class TensuraExistenceBinding {

    private TensuraExistenceBinding() {}

    public static double getCurrentEP(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        IExistence e = TensuraStorages.getExistenceFrom(player);
        return e.getEP();
    }

    public static boolean setCurrentEP(Object entity, double value) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        IExistence e = TensuraStorages.getExistenceFrom(player);
        // Clamping means a script passing -5 stores 0.0 rather than a negative EP.
        e.setEP(Math.max(0.0, value));
        // markDirty follows each direct write to IExistence in this class; the EnergyHelper-based
        // max setters below do not call it here.
        e.markDirty();
        return true;
    }

    public static double getMaxEP(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        // Max EP comes from EnergyHelper, not from the storage that holds current EP.
        return EnergyHelper.getMaxEP(player);
    }

    public static double getGainedEP(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        return TensuraStorages.getExistenceFrom(player).getGainedEP();
    }

    /** Non-positive amounts are ignored. */
    public static boolean increaseMaxEP(Object entity, double amount) {
        // The entity is converted before the amount check, so asLiving still runs for an ignored
        // call.
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        if (amount <= 0.0) {
            // Returns true even though nothing changed, so callers cannot tell an ignored call
            // from an applied one.
            return true;
        }
        EnergyHelper.increaseMaxEP(player, amount);
        return true;
    }

    /** Sets the <em>base</em> max EP, clamped to zero. */
    public static boolean setMaxEP(Object entity, double value) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        // Example: setMaxEP(p, -10) sets the base max EP to 0.0; getMaxEP reads through a separate
        // EnergyHelper call.
        EnergyHelper.setBaseMaxEP(player, Math.max(0.0, value));
        return true;
    }

    public static double getCurrentAP(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        IExistence e = TensuraStorages.getExistenceFrom(player);
        // The binding's AP is the storage's aura value.
        return e.getAura();
    }

    public static boolean setCurrentAP(Object entity, double value) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        IExistence e = TensuraStorages.getExistenceFrom(player);
        e.setAura(Math.max(0.0, value));
        e.markDirty();
        return true;
    }

    public static double getMaxAP(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        return EnergyHelper.getMaxAura(player);
    }

    public static boolean setMaxAP(Object entity, double value) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        // Unlike setMaxEP, this calls setMaxAura directly rather than a base setter.
        EnergyHelper.setMaxAura(player, Math.max(0.0, value));
        return true;
    }

    public static double getCurrentMP(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        // The binding's MP is the storage's magicule value.
        return TensuraStorages.getExistenceFrom(player).getMagicule();
    }

    public static boolean setCurrentMP(Object entity, double value) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        IExistence e = TensuraStorages.getExistenceFrom(player);
        e.setMagicule(Math.max(0.0, value));
        e.markDirty();
        return true;
    }

    public static double getMaxMP(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        return EnergyHelper.getMaxMagicule(player);
    }

    public static boolean setMaxMP(Object entity, double value) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        EnergyHelper.setMaxMagicule(player, Math.max(0.0, value));
        return true;
    }

    public static boolean isAwakenedDemonLord(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        // "Awakened demon lord" maps to the storage's true demon lord flag.
        return TensuraStorages.getExistenceFrom(player).isTrueDemonLord();
    }

    public static boolean isAwakenedHero(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        return TensuraStorages.getExistenceFrom(player).isTrueHero();
    }

    public static boolean hasDemonLordSeed(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        // The seed and egg flags can only be read here; this class has no setters for them.
        return TensuraStorages.getExistenceFrom(player).isDemonLordSeed();
    }

    public static boolean hasHeroEgg(Object entity) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        return TensuraStorages.getExistenceFrom(player).isHeroEgg();
    }

    public static boolean setAwakenedDemonLord(Object entity, boolean value) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        IExistence e = TensuraStorages.getExistenceFrom(player);
        // The flag is written as given, with no check of the hero flag, so both can be true at
        // once.
        e.setTrueDemonLord(value);
        e.markDirty();
        return true;
    }

    public static boolean setAwakenedHero(Object entity, boolean value) {
        LivingEntity player = KubeJSEntityHelper.asLiving(entity);
        IExistence e = TensuraStorages.getExistenceFrom(player);
        e.setTrueHero(value);
        e.markDirty();
        return true;
    }
}
