package com.renravia.tensurajs.mixin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import obf.DropRules;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides kept items at the start of dropAll and puts them back at its end, so dropAll only sees the
 * slots that should drop.
 */
@Mixin(Inventory.class)
public class InventoryDropPreventionMixin {

    @Shadow(remap = false) @Final public Player f_35978_;
    @Shadow(remap = false) @Final private List<NonNullList<ItemStack>> f_35979_;

    // Store reserved items during dropAll
    @Unique
    private final Map<int[], ItemStack> tensurajs$reservedItems = new HashMap<>();

    @Inject(method = "dropAll", at = @At("HEAD"))
    private void tensurajs$reserveItems(CallbackInfo ci) {
        // Non-server players reserve nothing, so for them dropAll runs untouched.
        if (!(this.f_35978_ instanceof ServerPlayer)) return;

        // Scan all inventory slots and reserve items that should NOT drop
        for (int i = 0; i < this.f_35979_.size(); i++) {
            NonNullList<ItemStack> list = this.f_35979_.get(i);
            for (int j = 0; j < list.size(); j++) {
                ItemStack stack = list.get(j);
                if (!stack.m_41619_() && tensurajs$shouldReserve(stack)) {
                    // Store a copy with slot coordinates
                    tensurajs$reservedItems.put(new int[]{i, j}, stack.m_41777_());
                    // Temporarily remove from inventory so dropAll won't drop it
                    list.set(j, ItemStack.f_41583_);
                }
            }
        }
    }

    @Inject(method = "dropAll", at = @At("RETURN"))
    private void tensurajs$restoreItems(CallbackInfo ci) {
        // With nothing reserved there is nothing to restore. For a non-ServerPlayer, the branch
        // below drops any leftovers without restoring them.
        if (tensurajs$reservedItems.isEmpty()) return;

        if (!(this.f_35978_ instanceof ServerPlayer)) {
            tensurajs$reservedItems.clear();
            return;
        }

        // Try synchronously first - put items back where they were
        tensurajs$reservedItems.forEach((coords, stack) -> {
            if (coords[0] < f_35979_.size()) {
                NonNullList<ItemStack> list = f_35979_.get(coords[0]);
                if (coords[1] < list.size()) {
                    // Check if slot is empty
                    if (list.get(coords[1]).m_41619_()) {
                        list.set(coords[1], stack);
                    } else {
                        // Slot full - try to add to inventory or give to player
                        ServerPlayer player = (ServerPlayer) this.f_35978_;
                        if (!player.m_150109_().m_36054_(stack)) {
                            // If can't add to inventory, force give it
                            player.m_36176_(stack, false);
                        }
                    }
                }
            }
        });

        // Also schedule a deferred restore on the server as backup
        MinecraftServer server = ((ServerPlayer) this.f_35978_).m_20194_();
        if (server != null) {
            // The map is copied because the original is cleared at the end of this method, before
            // the deferred task can run.
            Map<int[], ItemStack> backupItems = new HashMap<>(tensurajs$reservedItems);
            server.execute(() -> {
                backupItems.forEach((coords, stack) -> {
                    if (coords[0] < f_35979_.size()) {
                        NonNullList<ItemStack> list = f_35979_.get(coords[0]);
                        // Writes only into slots that are still empty, so a slot refilled since
                        // the synchronous pass is left alone.
                        if (coords[1] < list.size() && list.get(coords[1]).m_41619_()) {
                            // Only restore if slot is still empty
                            list.set(coords[1], stack);
                        }
                    }
                });
            });
        }

        tensurajs$reservedItems.clear();
    }

    @Unique
    private boolean tensurajs$shouldReserve(ItemStack stack) {
        // Empty stacks and an empty rule set never reserve anything.
        if (stack.m_41619_()) return false;
        if (!obf.DropRules.hasRules()) return false;
        return obf.DropRules.shouldKeepItem(this.f_35978_, stack);
    }
}
