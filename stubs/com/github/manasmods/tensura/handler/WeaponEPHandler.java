// Stand-in for Tensura's WeaponEPHandler (outside code), registered on the Forge bus as Tensura registers it: EP from gear
// as energy regenerates (it reads the wearer's magicule; no gear of the stand-in holds EP), and EP for a kill: the
// living killer gains the victim's EP, a player half of it as magicule and half as aura (on the maxima too), any other
// entity as EP.
package com.github.manasmods.tensura.handler;

import com.github.manasmods.tensura.api.magicule.MagiculeAPI;
import com.github.manasmods.tensura.capability.ep.TensuraEPCapability;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;
import com.github.manasmods.tensura.event.EnergyRegenerateTickEvent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class WeaponEPHandler {
    @SubscribeEvent
    public static void onGearRegenerateEP(EnergyRegenerateTickEvent event) {
        MagiculeAPI.getMagicule(event.getEntity());
    }

    @SubscribeEvent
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
        if (killer instanceof Player player) {
            TensuraPlayerCapability.getFrom(player).ifPresent(cap -> {
                cap.setBaseMagicule(cap.getBaseMagicule() + amount / 2, player);
                cap.setMagicule(cap.getMagicule() + amount / 2);
                cap.setBaseAura(cap.getBaseAura() + amount / 2, player);
                cap.setAura(cap.getAura() + amount / 2);
            });
        } else {
            TensuraEPCapability.getFrom(killer).ifPresent(cap -> ((TensuraEPCapability) cap).setEP(cap.getEP() + amount));
        }
    }
}
