/*
 * Gives every Player entity a karma capability and keeps its value in the player's persistent data
 * so that it outlives death, cloning, saving and relogging. Attach hands each player a
 * KarmaCapabilityProvider. The save-side handlers (death, save to file, logout) serialize the
 * capability and hand the tag to persistent data under tensurajs_karma. The load-side handlers
 * (load from file, login) read that tag back into the capability. Cloning copies the capability
 * straight from the old player object to the new one and mirrors the tag and the initialized flag
 * into the new player's persistent data. Only the attach handler acts on non-server players; every
 * other handler requires ServerPlayer instances.
 */
package com.renravia.tensurajs.capability.karma;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Attach and persist the Karma capability
 */
@Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class KarmaCapabilities {
    /**
     * Names the provider attachment on each player entity; it must not collide with any other
     * attachment key on the same entity.
     */
    public static final ResourceLocation KARMA_CAPABILITY_ID = new ResourceLocation("tensurajs", "karma_capability");
    /**
     * Resolved from the token's type argument, IKarmaCapability, and only usable after the
     * Registration handler below has registered that interface.
     */
    public static final Capability<IKarmaCapability> KARMA_CAPABILITY = CapabilityManager.get(new CapabilityToken<>(){});
    
    /**
     * RegisterCapabilitiesEvent fires on the mod bus, so registering needs its own subscriber.
     */
    @Mod.EventBusSubscriber(modid = "tensurajs", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Registration {
        @SubscribeEvent
        public static void registerCapabilities(RegisterCapabilitiesEvent event) {
            // Only the interface is registered here; the instances come from
            // KarmaCapabilityProvider at attach time.
            event.register(IKarmaCapability.class);
        }
    }
    
    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players get karma; other entities get no attachment, so KARMA_CAPABILITY lookups on
        // them come back empty.
        if (event.getObject() instanceof Player player) {
            // A new provider, and with it a fresh KarmaCapability at 0, is made for each player
            // entity, including the new entity created on a clone, which onPlayerClone then fills.
            event.addCapability(KARMA_CAPABILITY_ID, new KarmaCapabilityProvider(player));
        }
    }
    
    /**
     * Every clone copies karma, a death's and the one made when a player leaves the End.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Both the old and the new entity must be server players; otherwise nothing is copied.
        if (event.getOriginal() instanceof ServerPlayer originalPlayer && event.getEntity() instanceof ServerPlayer newPlayer) {
            // The old player's capabilities are already invalidated when the clone event fires, so
            // without reviving them getCapability would return empty and the karma would be lost.
            originalPlayer.reviveCaps();
            originalPlayer.getCapability(KARMA_CAPABILITY).ifPresent(originalCapability -> {
                newPlayer.getCapability(KARMA_CAPABILITY).ifPresent(newCapability -> {
                    // One tag is used both to fill the new capability and as the persistent-data
                    // copy, so the two agree right after a clone.
                    CompoundTag nbt = originalCapability.serializeNBT();
                    newCapability.deserializeNBT(nbt);
                    
                    CompoundTag persistentData = newPlayer.getPersistentData();
                    persistentData.m_128365_("tensurajs_karma", nbt);
                    
                    // The initialized flag is carried over only when the old player's persistent
                    // data has it.
                    if (originalPlayer.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                        persistentData.m_128379_("tensurajs_karma_initialized", true);
                    }
                });
            });
            // Undoes reviveCaps so the discarded player object is left invalidated again.
            originalPlayer.invalidateCaps();
        }
    }
    
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Records the karma held at the moment of death in persistent data under
            // tensurajs_karma, the same entry the save and logout handlers write.
            player.getCapability(KARMA_CAPABILITY).ifPresent(capability -> {
                CompoundTag nbt = capability.serializeNBT();
                
                CompoundTag persistentData = player.getPersistentData();
                persistentData.m_128365_("tensurajs_karma", nbt);
                
                if (player.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                    persistentData.m_128379_("tensurajs_karma_initialized", true);
                }
            });
        }
    }
    
    @SubscribeEvent
    public static void onPlayerSave(PlayerEvent.SaveToFile event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Refreshes the tensurajs_karma entry each time the player file is written, so the
            // persistent data follows the live capability.
            player.getCapability(KARMA_CAPABILITY).ifPresent(capability -> {
                CompoundTag nbt = capability.serializeNBT();
                
                CompoundTag persistentData = player.getPersistentData();
                persistentData.m_128365_("tensurajs_karma", nbt);
                
                if (player.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                    persistentData.m_128379_("tensurajs_karma_initialized", true);
                }
            });
        }
    }
    
    @SubscribeEvent
    public static void onPlayerLoad(PlayerEvent.LoadFromFile event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag persistentData = player.getPersistentData();
            
            // The capability is overwritten only when the tensurajs_karma entry passes this check;
            // otherwise it keeps what it already holds, such as the value read through the
            // provider or the default 0.
            if (persistentData.m_128425_("tensurajs_karma", 10)) {
                player.getCapability(KARMA_CAPABILITY).ifPresent(capability -> {
                    CompoundTag karmaData = persistentData.m_128469_("tensurajs_karma");
                    capability.deserializeNBT(karmaData);
                });
            }
            
            if (persistentData.m_128441_("tensurajs_karma_initialized")) {
                persistentData.m_128379_("tensurajs_karma_initialized", true);
            }
        }
    }
    
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag persistentData = player.getPersistentData();
            
            // Same restore as on load from file, run again at login; both read the same entry, so
            // running it twice yields the same value.
            if (persistentData.m_128425_("tensurajs_karma", 10)) {
                player.getCapability(KARMA_CAPABILITY).ifPresent(capability -> {
                    CompoundTag karmaData = persistentData.m_128469_("tensurajs_karma");
                    capability.deserializeNBT(karmaData);
                });
            }
        }
    }
    
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Writes the last value at logout so that the next login's restore starts from it.
            player.getCapability(KARMA_CAPABILITY).ifPresent(capability -> {
                CompoundTag nbt = capability.serializeNBT();
                
                CompoundTag persistentData = player.getPersistentData();
                persistentData.m_128365_("tensurajs_karma", nbt);
                
                if (player.getPersistentData().m_128441_("tensurajs_karma_initialized")) {
                    persistentData.m_128379_("tensurajs_karma_initialized", true);
                }
            });
        }
    }
}
