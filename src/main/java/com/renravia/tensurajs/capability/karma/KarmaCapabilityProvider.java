/*
 * Holds one KarmaCapability per attached player and exposes it both to capability lookups and to
 * Forge's entity NBT saving. The object that callers change is therefore the same one that gets
 * written and read back.
 */
package com.renravia.tensurajs.capability.karma;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Provider for the Karma capability
 */
public class KarmaCapabilityProvider implements ICapabilitySerializable<CompoundTag> {
    private final LazyOptional<IKarmaCapability> instance;
    /**
     * Created together with the provider, so each player entity starts at karma 0 until NBT or the
     * persistence handlers fill it.
     */
    private final IKarmaCapability karmaInstance = new KarmaCapability();
    
    public KarmaCapabilityProvider(Player player) {
        // The supplier returns the same instance every time, so repeated lookups see one shared
        // object.
        this.instance = LazyOptional.of(() -> karmaInstance);
    }
    
    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // Hands out the karma instance only when KARMA_CAPABILITY is requested; any other
        // capability gets an empty optional, and the side argument is ignored.
        return KarmaCapabilities.KARMA_CAPABILITY.orEmpty(cap, instance.cast());
    }
    
    @Override
    public CompoundTag serializeNBT() {
        return karmaInstance.serializeNBT();
    }
    
    @Override
    public void deserializeNBT(CompoundTag nbt) {
        karmaInstance.deserializeNBT(nbt);
    }
}
