// Stand-in for Tensura's WeaponEPHandler (outside code): only the handlers the WeaponEPHandler mixins name; the
// stand-in gives no EP for kills or gear.
package com.github.manasmods.tensura.handler;

import com.github.manasmods.tensura.event.EnergyRegenerateTickEvent;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class WeaponEPHandler {
    public static void onGearRegenerateEP(EnergyRegenerateTickEvent event) {
    }

    public static void onEntityKill(LivingDeathEvent event) {
    }

    public static void entityGetEP(LivingEntity victim, LivingEntity killer, double amount) {
    }
}
