// Stand-in for Tensura's WeaponEPHandler (outside code): EP from gear as energy regenerates, and EP for a kill.
package com.github.manasmods.tensura.handler;

import com.github.manasmods.tensura.api.magicule.MagiculeAPI;
import com.github.manasmods.tensura.capability.ep.TensuraEPCapability;
import com.github.manasmods.tensura.event.EnergyRegenerateTickEvent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class WeaponEPHandler {
    public static void onGearRegenerateEP(EnergyRegenerateTickEvent event) {
        MagiculeAPI.getMagicule(event.getEntity());
    }

    /** A living killer gains EP from its victim. */
    public static void onEntityKill(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        Entity source = event.getSource() == null ? null : event.getSource().m_7639_();
        if (!(source instanceof LivingEntity)) {
            return;
        }
        LivingEntity killer = (LivingEntity) source;
        double amount = TensuraEPCapability.getEP(victim);
        entityGetEP(victim, killer, amount);
    }

    public static void entityGetEP(LivingEntity victim, LivingEntity killer, double amount) {
    }
}
