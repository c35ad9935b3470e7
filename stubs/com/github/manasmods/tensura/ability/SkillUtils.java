// Stand-in for Tensura's SkillUtils (outside code): learning and checking skills through the entity's SkillStorage.
// A player pays a Tensura skill's obtaining cost in magicule when learning it, and can't learn it without that much,
// unless the instance is tagged NoMagiculeCost.
package com.github.manasmods.tensura.ability;

import com.github.manasmods.manascore.api.skills.ManasSkill;
import com.github.manasmods.manascore.api.skills.ManasSkillInstance;
import com.github.manasmods.manascore.api.skills.SkillAPI;
import com.github.manasmods.manascore.api.skills.capability.SkillStorage;
import com.github.manasmods.manascore.api.skills.event.UnlockSkillEvent;
import com.github.manasmods.tensura.capability.race.ITensuraPlayerCapability;
import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class SkillUtils {
    public static boolean learnSkill(LivingEntity entity, ManasSkill skill) {
        return learnSkill(entity, skill, -1);
    }

    /** removeTime -1 learns the skill for good; a positive one, for that many ticks. */
    public static boolean learnSkill(LivingEntity entity, ManasSkill skill, int removeTime) {
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.setRemoveTime(removeTime);
        return learnSkill(entity, instance);
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        return storage != null && storage.learnSkill(instance);
    }

    /** Whether a skill lets the player fly: of the stand-in's skills, tensura:sample_flight does. */
    public static boolean canFlyWithSkills(Player player) {
        return hasSkill(player, SkillAPI.getSkillRegistry().getValue(new ResourceLocation("tensura", "sample_flight")));
    }

    public static boolean hasSkill(LivingEntity entity, ManasSkill skill) {
        SkillStorage storage = SkillAPI.getSkillsFrom(entity);
        return storage != null && storage.getSkill(skill).isPresent();
    }

    /** Runs after every other listener, so a unlock that another cancels costs nothing; nor does an instance tagged NoMagiculeCost. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void payObtainingCost(UnlockSkillEvent event) {
        if (!(event.getEntity() instanceof Player player) || !(event.getSkillInstance().getSkill() instanceof TensuraSkill skill)
                || event.getSkillInstance().getTag() != null && event.getSkillInstance().getTag().m_128471_("NoMagiculeCost")) {
            return;
        }
        double cost = skill.getObtainingEpCost();
        ITensuraPlayerCapability cap = TensuraPlayerCapability.getFrom(player).orElse(null);
        if (cost <= 0 || cap == null) {
            return;
        }
        if (cap.getMagicule() < cost) {
            event.setCanceled(true);
        } else {
            cap.setMagicule(cap.getMagicule() - cost);
        }
    }
}
