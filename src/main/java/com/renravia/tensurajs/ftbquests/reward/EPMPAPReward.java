/*
 * Quest reward that adds a set amount to one of a player's Tensura resources: maximum or current
 * magicules, aura, or existence points. The existence-point types are split between magicules and
 * aura, weighted by the player's maximum magicule and maximum aura. Type and amount are saved to
 * NBT by constant name, sent over the network in matching write and read order, and edited through
 * the config group.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class EPMPAPReward extends Reward {

    /**
     * Display names feed only the alt title. The constant names are what NBT stores, so renaming a
     * constant makes saved rewards fall back to EP_CURRENT.
     */
    public enum ResourceType {
        EP_MAX("Maximum Existence Points"),
        EP_CURRENT("Current Existence Points"),
        MP_MAX("Maximum Magicules"),
        MP_CURRENT("Current Magicules"),
        AP_MAX("Maximum Aura Points"),
        AP_CURRENT("Current Aura Points");

        private final String displayName;

        ResourceType(String displayName) {
            this.displayName = displayName;
        }

        public final String getDisplayName() {
            return displayName;
        }
    }

    /**
     * The editor defaults to EP_CURRENT, and each entry's id is its lowercased constant name, for
     * example "mp_max".
     */
    public static final NameMap<ResourceType> RESOURCE_TYPE_NAME_MAP = NameMap.of(ResourceType.EP_CURRENT, ResourceType.values())
            .id(r -> r.name().toLowerCase())
            .create();

    public ResourceType resourceType = ResourceType.EP_CURRENT;
    public long amount = 1000L;

    public EPMPAPReward(Quest q) {
        super(q);
    }

    @Override
    public RewardType getType() {
        return FTBQuestsIntegration.EP_MP_AP_REWARD;
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        // Only name() is stored, and readData turns it back with valueOf.
        nbt.m_128359_("resource_type", resourceType.name());
        nbt.m_128356_("amount", amount);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        try {
            // A name that matches no constant makes valueOf throw, and the catch below turns that
            // into EP_CURRENT instead of failing the whole read.
            resourceType = ResourceType.valueOf(nbt.m_128461_("resource_type"));
        } catch (Exception e) {
            resourceType = ResourceType.EP_CURRENT;
        }
        amount = nbt.m_128454_("amount");
        // This reward has no consume option of its own. The "consume" key is only acted on by
        // EPMPAPRewardHandler.
        if (nbt.m_128441_("consume")) {
            nbt.m_128473_("consume");
        }
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // The enum and the long must be read back in this same order in readNetData.
        buffer.m_130068_(resourceType);
        buffer.writeLong(amount);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        resourceType = buffer.m_130066_(ResourceType.class);
        amount = buffer.readLong();
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void getConfig(ConfigGroup group) {
        super.getConfig(group);
        group.addEnum("resource_type", resourceType, v -> resourceType = v, RESOURCE_TYPE_NAME_MAP)
                .setNameKey("tensurajs.reward.ep_mp_ap.resource_type");
        // Editor default 1000, allowed range 0 to Long.MAX_VALUE.
        group.addLong("amount", amount, v -> amount = v, 1000L, 0L, Long.MAX_VALUE)
                .setNameKey("tensurajs.reward.ep_mp_ap.amount");
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
        if (player == null) return;

        switch (resourceType) {
            case EP_MAX -> {
                // Split between Magicule Max and Aura Max
                double currentMPMax = TensuraPlayerBinding.getMaxMagicule(player);
                double currentAPMax = TensuraPlayerBinding.getMaxAura(player);
                double totalMax = currentMPMax + currentAPMax;
                // Example: with max magicule 300 and max aura 100, an amount of 1000 gives 750 to
                // max magicule and 250 to max aura.
                if (totalMax > 0) {
                    double mpRatio = currentMPMax / totalMax;
                    double apRatio = currentAPMax / totalMax;
                    TensuraPlayerBinding.addMaxMagicule(player, amount * mpRatio);
                    TensuraPlayerBinding.addMaxAura(player, amount * apRatio);
                } else {
                    // Equal split
                    TensuraPlayerBinding.addMaxMagicule(player, amount * 0.5);
                    TensuraPlayerBinding.addMaxAura(player, amount * 0.5);
                }
            }
            // Weights come from the maxima, not the current values. With max magicule 300, max
            // aura 100 and an amount of 1000, current magicule gains 750 and current aura gains
            // 250, whatever they hold now.
            case EP_CURRENT -> {
                // Split between current Magicule and Aura based on the proportions of their maximums
                double currentMP = TensuraPlayerBinding.getMaxMagicule(player);
                double currentAP = TensuraPlayerBinding.getMaxAura(player);
                double total = currentMP + currentAP;
                if (total > 0) {
                    double mpRatio = currentMP / total;
                    double apRatio = currentAP / total;
                    TensuraPlayerBinding.addMagicule(player, amount * mpRatio);
                    TensuraPlayerBinding.addAura(player, amount * apRatio);
                } else {
                    // Equal split
                    TensuraPlayerBinding.addMagicule(player, amount * 0.5);
                    TensuraPlayerBinding.addAura(player, amount * 0.5);
                }
            }
            // Single-resource types receive the whole amount with no split.
            case MP_MAX -> TensuraPlayerBinding.addMaxMagicule(player, amount);
            case MP_CURRENT -> TensuraPlayerBinding.addMagicule(player, amount);
            case AP_MAX -> TensuraPlayerBinding.addMaxAura(player, amount);
            case AP_CURRENT -> TensuraPlayerBinding.addAura(player, amount);
        }
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public Component getAltTitle() {
        // For example "Current Magicules: +1000".
        return Component.m_237113_(resourceType.getDisplayName() + ": +" + amount);
    }
}
