// Stand-in for Tensura's TensuraSkillCapability (outside code): the per-player spirit levels, attached to every
// player and saved with it.
package com.github.manasmods.tensura.capability.skill;

import com.github.manasmods.tensura.ability.magic.MagicElemental;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.util.LazyOptional;

import standin.AttachedData;

public class TensuraSkillCapability extends AttachedData<ITensuraSkillCapability> implements ITensuraSkillCapability {
    public static final Capability<ITensuraSkillCapability> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    private final int[] spiritLevels = new int[MagicElemental.values().length];

    public TensuraSkillCapability() {
        super(CAPABILITY);
    }

    public static LazyOptional<ITensuraSkillCapability> getFrom(Player player) {
        return player.getCapability(CAPABILITY);
    }

    /** Sends the player's skill data to its client; the stand-in has no client, so nothing is sent. */
    public static void sync(Player player) {
    }

    public static int getSpiritLevel(Player player, int elementalId) {
        return getFrom(player).map(cap -> cap.getSpiritLevel(elementalId)).orElse(0);
    }

    @Override
    public int getSpiritLevel(int elementalId) {
        return MagicElemental.byId(elementalId) == null ? 0 : spiritLevels[elementalId];
    }

    @Override
    public boolean setSpiritLevel(Player player, int elementalId, int level) {
        if (MagicElemental.byId(elementalId) == null || spiritLevels[elementalId] == level) {
            return false;
        }
        spiritLevels[elementalId] = level;
        return true;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128385_("SpiritLevels", spiritLevels.clone());
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        int[] saved = tag.m_128465_("SpiritLevels");
        System.arraycopy(saved, 0, spiritLevels, 0, Math.min(saved.length, spiritLevels.length));
    }
}
