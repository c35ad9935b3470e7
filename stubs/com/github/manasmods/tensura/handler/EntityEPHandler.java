// Stand-in for Tensura's EntityEPHandler (outside code), registered on the Forge bus as Tensura registers it: on each
// living tick, an entity other than a player (whose EP is its magicule plus aura) gets the stand-in's EP of a creature:
// its maximum health plus the obtaining cost of each Tensura skill of the skill registry that it has learnt
// (EntityEPHandlerOptimizationMixin redirects that registry lookup).
package com.github.manasmods.tensura.handler;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.tensura.ability.TensuraSkill;
import com.github.manasmods.tensura.capability.ep.TensuraEPCapability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class EntityEPHandler {
    @SubscribeEvent
    public static void onUpdateEP(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        if (entity instanceof Player || storage == null) {
            return;
        }
        double ep = entity.m_21233_();
        for (ManasSkill skill : SkillAPI.getSkillRegistry().getValues()) {
            if (skill instanceof TensuraSkill tensuraSkill && storage.getSkill(skill).isPresent()) {
                ep += tensuraSkill.getObtainingEpCost();
            }
        }
        double total = ep;
        TensuraEPCapability.getFrom(entity).ifPresent(cap -> ((TensuraEPCapability) cap).setEP(total));
    }
}
