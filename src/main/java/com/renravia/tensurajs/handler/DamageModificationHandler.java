package com.renravia.tensurajs.handler;

import com.renravia.tensurajs.events.TensuraJSEvents;
import com.renravia.tensurajs.events.damage.DamageModificationEventJS;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import obf.EntityWrapper;

/**
 * Listens for Forge's LivingHurtEvent, posts the TensuraJS damage modification
 * event and applies the damage amount the scripts leave on it.
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DamageModificationHandler {

    /**
     * Listen for LivingHurtEvent at NORMAL priority
     */
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only hurts with a living source entity reach the scripts; all other damage passes
        // through unchanged.
        LivingEntity target = event.getEntity();
        LivingEntity attacker = null;

        // Get the attacker entity from the damage source
        if (event.getSource().m_7639_() instanceof LivingEntity) {
            attacker = (LivingEntity) event.getSource().m_7639_();
        }

        // Without a living attacker there is nothing to modify
        if (attacker == null) {
            return;
        }

        // Wrap both entities for the script event
        EntityWrapper attackerWrapper = new EntityWrapper(attacker);
        EntityWrapper targetWrapper = new EntityWrapper(target);

        // Get the current damage amount
        float currentDamage = event.getAmount();

        // Create TensuraJS event with base damage
        DamageModificationEventJS damageEvent = new DamageModificationEventJS(
                attackerWrapper,
                targetWrapper,
                currentDamage
        );

        // Post to TensuraJS
        TensuraJSEvents.DAMAGE_MODIFICATION.post(damageEvent);

        // Get the modified damage amount from the event
        float modifiedDamage = (float) damageEvent.getDamageAmount();

        // Only update if there's a change
        if (modifiedDamage != currentDamage) {
            event.setAmount(modifiedDamage);
        }
    }
}
