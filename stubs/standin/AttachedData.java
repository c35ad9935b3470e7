// Helper of the Tensura, ManasCore and TR Mysticism stand-ins: per-entity data that is its own capability provider,
// attached to the entity and saved with it.
package standin;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public abstract class AttachedData<T> implements ICapabilitySerializable<CompoundTag> {
    private final Capability<T> capability;
    private final LazyOptional<T> self;

    @SuppressWarnings("unchecked")
    protected AttachedData(Capability<T> capability) {
        this.capability = capability;
        this.self = LazyOptional.of(() -> (T) this);
    }

    @Override
    public <R> LazyOptional<R> getCapability(Capability<R> cap, Direction side) {
        return capability.orEmpty(cap, self);
    }
}
