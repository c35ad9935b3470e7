// Stand-in for ManasCore's GenericCapabilityProvider (outside code): provides one attached data and saves it.
// ManasCore's skill storage is attached through it (the other stand-ins attach their data directly, standin.AttachedData).
package com.github.manasmods.manascore.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import standin.AttachedData;

public class GenericCapabilityProvider<T> implements ICapabilitySerializable<CompoundTag> {
    private final AttachedData<T> data;

    public GenericCapabilityProvider(AttachedData<T> data) {
        this.data = data;
    }

    @Override
    public <R> LazyOptional<R> getCapability(Capability<R> cap, Direction side) {
        return data.getCapability(cap, side);
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.deserializeNBT(tag);
    }
}
