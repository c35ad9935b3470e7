package com.renravia.tensurajs.mixin;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;

import obf.DropRules;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Checks run in this order: no rules, then the keepInventory rule, then whole-inventory rules,
 * then per-item rules. A whole-inventory match cancels with nothing cleared.
 */
@Mixin(Inventory.class)
public class InventoryClearPreventionMixin {
    
    @Shadow(remap = false) @Final public Player f_35978_;
    @Shadow(remap = false) @Final private List<NonNullList<ItemStack>> f_35979_;
    
    /**
     * Prevent clearContent from removing items kept by the inventory rules.
     * Items not kept by the rules are still cleared.
     */
    @Inject(method = "clearContent", at = @At("HEAD"), cancellable = true)
    private void tensurajs$preventClearIfItemsKept(CallbackInfo ci) {
        // Early return if no rules configured
        if (!obf.DropRules.hasRules()) {
            return;
        }
        
        // Leave clearing to vanilla when the keepInventory game rule is enabled
        if (this.f_35978_ instanceof ServerPlayer serverPlayer) {
            if (serverPlayer.f_19853_.m_46469_().m_46207_(GameRules.f_46133_)) {
                return;
            }
        }
        
        // Check if player has any items that would be kept by our rules
        boolean hasKeptItems = false;
        for (obf.DropRules.InventoryRule rule : obf.DropRules.getInventoryRules()) {
            if (rule.shouldKeepInventory(this.f_35978_)) {
                // Rule says to keep the whole inventory
                ci.cancel();
                return;
            }
        }
        
        // Check all inventory slots for kept items
        for (int i = 0; i < this.f_35979_.size(); i++) {
            NonNullList<ItemStack> list = this.f_35979_.get(i);
            for (int j = 0; j < list.size(); j++) {
                ItemStack stack = list.get(j);
                if (!stack.m_41619_() && obf.DropRules.shouldKeepItem(this.f_35978_, stack)) {
                    hasKeptItems = true;
                    break;
                }
            }
            if (hasKeptItems) {
                break;
            }
        }
        
        // If player has kept items, clear only non-kept items
        if (hasKeptItems) {
            // shouldKeepItem is called again here, so it must give the same answer for a stack in
            // both passes, or a kept item could be cleared.
            for (int i = 0; i < this.f_35979_.size(); i++) {
                NonNullList<ItemStack> list = this.f_35979_.get(i);
                for (int j = 0; j < list.size(); j++) {
                    ItemStack stack = list.get(j);
                    if (!stack.m_41619_() && !obf.DropRules.shouldKeepItem(this.f_35978_, stack)) {
                        list.set(j, ItemStack.f_41583_); // Clear only non-kept items
                    }
                }
            }
            
            // Cancel the clear operation since we handled it manually
            ci.cancel();
        }
    }
}
