package com.renravia.tensurajs.capability;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens on the mod bus, where RegisterCapabilitiesEvent is fired; registerCapabilities must run
 * there for TENSURA_JS_CAPABILITY to become usable.
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.MOD)
public class TensuraJSCapabilities {

    /**
     * Resolved through the token, and only filled in once registerCapabilities has registered the
     * interface.
     */
    public static final Capability<ITensuraJSCapability> TENSURA_JS_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    public static final ResourceLocation TENSURA_JS_CAPABILITY_ID = new ResourceLocation("tensurajs", "tensura_js_capability");

    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(ITensuraJSCapability.class);
    }

    /**
     * AttachCapabilitiesEvent fires on the Forge bus, so attaching needs its own subscriber; each
     * Player gets its own capability, saved and loaded with the player.
     */
    @Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class Attach {
        @SubscribeEvent
        public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            if (event.getObject() instanceof Player) {
                event.addCapability(TENSURA_JS_CAPABILITY_ID, new TensuraJSCapabilityProvider());
            }
        }
    }

    /**
     * Helper method to get the capability from an entity
     * @param entity The entity to get the capability from
     * @return LazyOptional containing the capability
     */
    public static LazyOptional<ITensuraJSCapability> getCapability(Entity entity) {
        return entity.getCapability(TENSURA_JS_CAPABILITY);
    }

    /**
     * Helper method to get the capability from a player
     * @param player The player to get the capability from
     * @return LazyOptional containing the capability
     */
    public static LazyOptional<ITensuraJSCapability> getCapability(Player player) {
        return player.getCapability(TENSURA_JS_CAPABILITY);
    }

    /**
     * Helper method to get capability instance directly (returns null if not present)
     */
    public static ITensuraJSCapability getCapabilityOrNull(Entity entity) {
        return getCapability(entity).orElse(null);
    }

    /**
     * Helper method to get capability instance directly (returns null if not present)
     */
    public static ITensuraJSCapability getCapabilityOrNull(Player player) {
        return getCapability(player).orElse(null);
    }

    /**
     * Helper method to check if an entity has the capability
     */
    public static boolean hasCapability(Entity entity) {
        return entity.getCapability(TENSURA_JS_CAPABILITY).isPresent();
    }

    /**
     * Helper method to check if a player has the capability
     */
    public static boolean hasCapability(Player player) {
        return player.getCapability(TENSURA_JS_CAPABILITY).isPresent();
    }
}
