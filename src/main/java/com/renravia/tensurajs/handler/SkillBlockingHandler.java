package com.renravia.tensurajs.handler;

import com.github.manasmods.manascore.api.skills.event.UnlockSkillEvent;
import com.renravia.tensurajs.bindings.TensuraBlockingBinding;
import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.skill.SkillBlockEventJS;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import obf.EntityWrapper;

/**
 * Prevents skill unlocks by intercepting the UnlockSkillEvent.
 *
 * This handler cancels skill unlocks that TensuraBlockingBinding reports
 * as blocked for the entity.
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SkillBlockingHandler {

    /**
     * Intercepts skill unlock events and cancels them when the skill is
     * blocked for the entity, before the unlock occurs.
     *
     * Priority: NORMAL (default)
     */
    @SubscribeEvent
    public static void onSkillUnlock(UnlockSkillEvent event) {
        // Only process events for LivingEntity
        if (!(event.getEntity() instanceof LivingEntity)) return;
        // Entities that are not living never reach the blocking check and are always allowed to
        // unlock.
        LivingEntity entity = (LivingEntity) event.getEntity();

        // Check if the skill is blocked for this entity
        if (TensuraBlockingBinding.isSkillBlocked(event.getSkillInstance(), entity)) {
            // Cancel the skill unlock
            event.setCanceled(true);
            System.out.println("[TensuraJS] Blocked skill unlock for: " +
                event.getSkillInstance().getSkill().getRegistryName());
            TensuraJSEvents.SKILL_BLOCK.post(new SkillBlockEventJS(
                event.getSkillInstance().getSkill(), new EntityWrapper(entity), false, true));
        }
    }
}
