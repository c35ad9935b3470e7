/*
 * Owns one TensuraJSCapability per attached object and exposes it through a LazyOptional built
 * once in the constructor, so every lookup returns the same instance. Forge saves and loads
 * through the provider, which passes straight to that instance.
 */
package com.renravia.tensurajs.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TensuraJSCapabilityProvider implements ICapabilitySerializable<CompoundTag> {

    private final ITensuraJSCapability capability;
    private final LazyOptional<ITensuraJSCapability> capabilityOptional;

    public TensuraJSCapabilityProvider() {
        this.capability = new TensuraJSCapability();
        this.capabilityOptional = LazyOptional.of(() -> capability);
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Compared by identity with the registered capability; any other capability yields an
        // empty optional, and the side is ignored.
        if (cap == TensuraJSCapabilities.TENSURA_JS_CAPABILITY) {
            return capabilityOptional.cast();
        }
        return LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return capability.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        capability.deserializeNBT(nbt);
    }

    /**
     * Gets the capability instance directly
     * @return The capability instance
     */
    public ITensuraJSCapability getCapability() {
        return capability;
    }

    /**
     * Invalidates the capability optional
     */
    public void invalidate() {
        // Optionals handed out earlier then report no value, but getCapability() without arguments
        // still returns the instance.
        capabilityOptional.invalidate();
    }
}
