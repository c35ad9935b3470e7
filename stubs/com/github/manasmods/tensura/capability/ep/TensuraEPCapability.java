// Stand-in for Tensura's TensuraEPCapability (outside code): the per-entity EP data, attached to every living entity
// and saved with it. A player's EP is its magicule plus its aura, which the player capability holds.
package com.github.manasmods.tensura.capability.ep;

import com.github.manasmods.tensura.capability.race.TensuraPlayerCapability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.util.LazyOptional;

import standin.AttachedData;

import java.util.UUID;

public class TensuraEPCapability extends AttachedData<ITensuraEPCapability> implements ITensuraEPCapability {
    public static final Capability<ITensuraEPCapability> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    private double ep;
    private UUID permanentOwner;
    private boolean majin;
    private boolean chaos;

    public TensuraEPCapability() {
        super(CAPABILITY);
    }

    public static LazyOptional<ITensuraEPCapability> getFrom(LivingEntity entity) {
        return entity.getCapability(CAPABILITY);
    }

    /** Sends the entity's EP data to clients; the stand-in has no client, so nothing is sent. */
    public static void sync(LivingEntity entity) {
    }

    public static double getEP(LivingEntity entity) {
        if (entity instanceof Player player) {
            return TensuraPlayerCapability.getMagicule(player) + TensuraPlayerCapability.getAura(player);
        }
        return getFrom(entity).map(ITensuraEPCapability::getEP).orElse(0.0);
    }

    public static UUID getPermanentOwner(LivingEntity entity) {
        return getFrom(entity).map(ITensuraEPCapability::getPermanentOwner).orElse(null);
    }

    public static boolean isMajin(LivingEntity entity) {
        return getFrom(entity).map(cap -> ((TensuraEPCapability) cap).majin).orElse(false);
    }

    public static boolean isChaos(LivingEntity entity) {
        return getFrom(entity).map(cap -> ((TensuraEPCapability) cap).chaos).orElse(false);
    }

    @Override
    public double getEP() {
        return ep;
    }

    public void setEP(double ep) {
        this.ep = ep;
    }

    @Override
    public UUID getPermanentOwner() {
        return permanentOwner;
    }

    @Override
    public void setPermanentOwner(UUID owner) {
        permanentOwner = owner;
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("EP", ep);
        if (permanentOwner != null) {
            tag.m_128362_("PermanentOwner", permanentOwner);
        }
        tag.m_128379_("Majin", majin);
        tag.m_128379_("Chaos", chaos);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        ep = tag.m_128459_("EP");
        permanentOwner = tag.m_128403_("PermanentOwner") ? tag.m_128342_("PermanentOwner") : null;
        majin = tag.m_128471_("Majin");
        chaos = tag.m_128471_("Chaos");
    }
}
