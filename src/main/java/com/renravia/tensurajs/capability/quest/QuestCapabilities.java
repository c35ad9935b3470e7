/*
 * Registers the quest capability type on the mod event bus and gives other code two ways in: a
 * lookup that turns a missing capability into null, and a sync that serializes a server player's
 * quest data and sends it to that player. Both go through CAPABILITY, so registerCapabilities must
 * run first.
 */
package com.renravia.tensurajs.capability.quest;

import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.renravia.tensurajs.network.server2client.QuestSyncPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Registry for quest capability.
 * Manages capability registration and binding.
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.MOD)
public class QuestCapabilities {
    /**
     * Forge resolves this handle from the token's generic type; every lookup and provider check in
     * this package compares against it.
     */
    public static final Capability<IQuestCapability> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    /**
     * Key under which QuestForgeEvents attaches the provider to each player entity.
     */
    public static final ResourceLocation CAPABILITY_ID = new ResourceLocation("tensurajs", "quest_capability");
    
    @SubscribeEvent
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(IQuestCapability.class);
    }
    
    public static IQuestCapability getCapabilityOrNull(Player player) {
        // Null when no provider is attached or the player's capabilities are invalidated, so
        // callers must check.
        return player.getCapability(CAPABILITY).resolve().orElse(null);
    }
    
    public static void sync(ServerPlayer serverPlayer) {
        // Sends the whole serialized state, not a change set, to this one player; nothing is sent
        // if the capability is absent.
        serverPlayer.getCapability(CAPABILITY).ifPresent(capability -> {
            CompoundTag nbt = capability.serializeNBT();
            TensuraJSNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new QuestSyncPacket(nbt)
            );
        });
    }
}
