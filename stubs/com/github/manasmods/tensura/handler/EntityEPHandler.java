// Stand-in for Tensura's EntityEPHandler (outside code): the EP update of a living entity, which looks through the
// skill registry (EntityEPHandlerOptimizationMixin redirects that lookup).
package com.github.manasmods.tensura.handler;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;

import net.minecraftforge.event.entity.living.LivingEvent;

public class EntityEPHandler {
    /** The number of registered skills the entity has learnt; TODO stand-in host: what the update does with them. */
    public static int onUpdateEP(LivingEvent.LivingTickEvent event) {
        SkillStorage storage = SkillAPI.getSkillsFrom(event.getEntity());
        int learnt = 0;
        for (ManasSkill skill : SkillAPI.getSkillRegistry().getValues()) {
            if (storage != null && storage.getSkill(skill).isPresent()) {
                learnt++;
            }
        }
        return learnt;
    }
}
