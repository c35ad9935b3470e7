/*
 * Registers IPrestigeCapability and attaches a PrestigeCapabilityProvider to every Player, and
 * offers a lookup that returns null instead of an optional. The outer class listens on the mod bus
 * for registration. The nested Provider listens on the Forge bus, where entity attach events fire.
 */
package com.renravia.tensurajs.capability.prestige;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.MOD)
public class PrestigeCapabilities {
    
    /**
     * Resolved from IPrestigeCapability through the token and usable once registerCapabilities has
     * run.
     */
    public static final Capability<IPrestigeCapability> CAPABILITY = CapabilityManager.get(new CapabilityToken<>(){});
    public static final ResourceLocation CAPABILITY_ID = new ResourceLocation("tensurajs", "prestige_capability");
    
    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(IPrestigeCapability.class);
    }
    
    @Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class Provider {
        @SubscribeEvent
        public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
            // Entities that are not players get no prestige data.
            if (event.getObject() instanceof Player player) {
                // Each player entity gets its own provider, which passes the player on to the
                // capability for skill ownership checks.
                event.addCapability(CAPABILITY_ID, new PrestigeCapabilityProvider(player));
            }
        }
    }
    
    public static IPrestigeCapability getCapabilityOrNull(Player player) {
        // Returns null rather than an empty optional when the capability is absent, so callers
        // must check for null.
        return player.getCapability(CAPABILITY).resolve().orElse(null);
    }
    
    public static void sync(ServerPlayer player) {
    }
}
