/*
 * Grants the same resource rewards from a plain CompoundTag instead of a Reward instance. handle
 * reads the type, amount and consume flag, subtracts the amount first when the flag is true, then
 * always grants the amount. The grant follows the same split rules as EPMPAPReward.claim, so a
 * change to one should be made in both.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;

import dev.ftb.mods.ftblibrary.config.Tristate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class EPMPAPRewardHandler {

    /**
     * Constant names must match the strings stored under "resource_type", which EPMPAPReward
     * writes from its own enum with the same six names.
     */
    public enum ResourceType {
        EP_MAX,
        EP_CURRENT,
        MP_MAX,
        MP_CURRENT,
        AP_MAX,
        AP_CURRENT
    }

    public static void handle(ServerPlayer player, boolean notify, CompoundTag data) {
        if (player == null || data == null) return;

        // Unlike EPMPAPReward.readData there is no fallback: an unknown name makes valueOf throw
        // IllegalArgumentException out of handle.
        ResourceType resourceType = ResourceType.valueOf(data.m_128461_("resource_type"));
        long amount = data.m_128454_("amount");
        // A flag that is not set reads as false through get(false), so the consume step only runs
        // when it is explicitly enabled.
        Tristate consume = Tristate.read(data, "consume");

        // The consume step runs before the grant, and both use the same amount.
        if (consume.get(false)) {
            consumeResource(player, resourceType, amount);
        }

        grantResource(player, resourceType, amount);
    }

    /**
     * Only the current-value types subtract anything, and the max types are left unchanged.
     */
    private static void consumeResource(ServerPlayer player, ResourceType type, long amount) {
        switch (type) {
            case EP_CURRENT -> {
                double currentMP = TensuraPlayerBinding.getMaxMagicule(player);
                double currentAP = TensuraPlayerBinding.getMaxAura(player);
                double total = currentMP + currentAP;
                // Unlike the grant, there is no equal-split branch: when both maxima are zero, an
                // EP_CURRENT consume subtracts nothing.
                if (total > 0) {
                    // Example: with max magicule 200, max aura 200 and an amount of 100, current
                    // magicule and current aura each lose 50.
                    double mpRatio = currentMP / total;
                    double apRatio = currentAP / total;
                    TensuraPlayerBinding.addMagicule(player, -amount * mpRatio);
                    TensuraPlayerBinding.addAura(player, -amount * apRatio);
                }
            }
            case MP_CURRENT -> {
                TensuraPlayerBinding.addMagicule(player, -amount);
            }
            case AP_CURRENT -> {
                TensuraPlayerBinding.addAura(player, -amount);
            }
            case EP_MAX, MP_MAX, AP_MAX -> {
                // Cannot consume max values
            }
        }
    }

    /**
     * Matches EPMPAPReward.claim case by case, including the 50/50 split when both maxima are
     * zero.
     */
    private static void grantResource(ServerPlayer player, ResourceType type, long amount) {
        switch (type) {
            case EP_MAX -> {
                // Split between Magicule Max and Aura Max
                double currentMPMax = TensuraPlayerBinding.getMaxMagicule(player);
                double currentAPMax = TensuraPlayerBinding.getMaxAura(player);
                double totalMax = currentMPMax + currentAPMax;
                // Example: with max magicule 0 and max aura 400, the ratios are 0 and 1, so the
                // whole amount goes to max aura.
                if (totalMax > 0) {
                    double mpRatio = currentMPMax / totalMax;
                    double apRatio = currentAPMax / totalMax;
                    TensuraPlayerBinding.addMaxMagicule(player, amount * mpRatio);
                    TensuraPlayerBinding.addMaxAura(player, amount * apRatio);
                } else {
                    TensuraPlayerBinding.addMaxMagicule(player, amount * 0.5);
                    TensuraPlayerBinding.addMaxAura(player, amount * 0.5);
                }
            }
            case MP_MAX -> TensuraPlayerBinding.addMaxMagicule(player, amount);
            case AP_MAX -> TensuraPlayerBinding.addMaxAura(player, amount);
            case EP_CURRENT -> {
                double currentMP = TensuraPlayerBinding.getMaxMagicule(player);
                double currentAP = TensuraPlayerBinding.getMaxAura(player);
                double total = currentMP + currentAP;
                // Existence points are weighted by the maxima here as well, so current values play
                // no part in the split.
                if (total > 0) {
                    double mpRatio = currentMP / total;
                    double apRatio = currentAP / total;
                    TensuraPlayerBinding.addMagicule(player, amount * mpRatio);
                    TensuraPlayerBinding.addAura(player, amount * apRatio);
                } else {
                    TensuraPlayerBinding.addMagicule(player, amount * 0.5);
                    TensuraPlayerBinding.addAura(player, amount * 0.5);
                }
            }
            case MP_CURRENT -> TensuraPlayerBinding.addMagicule(player, amount);
            case AP_CURRENT -> TensuraPlayerBinding.addAura(player, amount);
        }
    }
}
