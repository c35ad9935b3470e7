// Stand-in for TR Mysticism's MysticismPlayerCapability (outside code): the per-player soul quality, attached to
// every player and saved with it.
package io.github.Memoires.trmysticism.capability.race;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.util.LazyOptional;

import standin.AttachedData;

public class MysticismPlayerCapability extends AttachedData<IMysticismPlayerCapability> implements IMysticismPlayerCapability {
    public static final Capability<IMysticismPlayerCapability> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    private int soulQuality;

    public MysticismPlayerCapability() {
        super(CAPABILITY);
    }

    public static LazyOptional<IMysticismPlayerCapability> getFrom(Player player) {
        return player.getCapability(CAPABILITY);
    }

    /** Sends the player's data to its client; the stand-in has no client, so nothing is sent. */
    public static void sync(Player player) {
    }

    @Override
    public int getSoulQuality() {
        return soulQuality;
    }

    @Override
    public void setSoulQuality(int soulQuality) {
        this.soulQuality = soulQuality;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("SoulQuality", soulQuality);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        soulQuality = tag.m_128451_("SoulQuality");
    }
}
