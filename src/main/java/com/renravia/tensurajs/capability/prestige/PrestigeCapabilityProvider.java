/*
 * Owns one PrestigeCapability per player entity and serves it both to capability lookups and to
 * Forge's entity NBT saving. Lookups and saved data therefore share one object.
 */
package com.renravia.tensurajs.capability.prestige;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Provider for the Prestige capability
 */
public class PrestigeCapabilityProvider implements ICapabilitySerializable<CompoundTag> {
    private final IPrestigeCapability instance;
    private final LazyOptional<IPrestigeCapability> lazyOptional;
    
    public PrestigeCapabilityProvider(Player player) {
        // Built together with the provider because the capability needs the player for ownership
        // checks when skills are added.
        this.instance = new PrestigeCapability(player);
        this.lazyOptional = LazyOptional.of(() -> instance);
    }
    
    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Returns the instance only for PrestigeCapabilities.CAPABILITY and an empty optional
        // otherwise; the side argument is not used.
        return PrestigeCapabilities.CAPABILITY.orEmpty(cap, lazyOptional);
    }
    
    @Override
    public CompoundTag serializeNBT() {
        return instance.serializeNBT();
    }
    
    @Override
    public void deserializeNBT(CompoundTag nbt) {
        instance.deserializeNBT(nbt);
    }
}
