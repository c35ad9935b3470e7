/*
 * Replaces the ItemStack read inside QuestObjectBase.readNetData with one that catches read
 * failures. Each failure is logged with the bytes left in the buffer, and the empty stack is
 * returned so readNetData does not throw.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(QuestObjectBase.class)
public class QuestObjectBaseItemStackMixin {
    static {
        // Runs once when the class is initialized, giving a single log line per run.
        TensuraJS.LOGGER.info("QuestObjectBaseItemStackMixin: Mixin class loaded");
    }
    
    @Redirect(
            method = "readNetData(Lnet/minecraft/network/FriendlyByteBuf;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/FriendlyByteBuf;m_130267_()Lnet/minecraft/world/item/ItemStack;",
                    remap = false
            ),
            remap = false
    )
    private ItemStack safeReadItemStack(FriendlyByteBuf buffer) {
        TensuraJS.LOGGER.debug("QuestObjectBase.readNetData: safeReadItemStack called, buffer.readableBytes()={}", buffer.readableBytes());
        // The stack is read from the same buffer the base method would use; on success it is
        // returned unchanged, so the redirect only alters behaviour on failure.
        try {
            ItemStack stack = buffer.m_130267_();
            TensuraJS.LOGGER.debug("QuestObjectBase.readNetData: Successfully read ItemStack: {} x {}", stack.m_41720_(), stack.m_41613_());
            return stack;
        } catch (IndexOutOfBoundsException e) {
            TensuraJS.LOGGER.error("QuestObjectBase.readNetData: Failed to read ItemStack due to buffer desync (likely caused by Tensura mod's ItemStack serialization changes). Error: {}", e.getMessage());
            TensuraJS.LOGGER.error("QuestObjectBase.readNetData: Buffer readableBytes: {}, This usually happens when ItemStack count is written as int but read as byte (or vice versa). Returning empty ItemStack.", buffer.readableBytes());
            TensuraJS.LOGGER.error("QuestObjectBase.readNetData: Stack trace:", e);
            // Returning instead of rethrowing lets readNetData continue from wherever the failed
            // read left the buffer.
            return ItemStack.f_41583_;
        } catch (Exception e) {
            // The exception is matched by simple class name only to pick the log message;
            // EOFException and every other exception both end with the same stack-trace log and
            // empty stack.
            String exceptionName = e.getClass().getSimpleName();
            if (exceptionName.equals("EOFException")) {
                TensuraJS.LOGGER.error("QuestObjectBase.readNetData: EOFException when reading ItemStack (fieldSize too long). Error: {}", e.getMessage());
                TensuraJS.LOGGER.error("QuestObjectBase.readNetData: Buffer readableBytes: {}, This indicates severe buffer desync. Returning empty ItemStack.", buffer.readableBytes());
            } else {
                TensuraJS.LOGGER.error("QuestObjectBase.readNetData: Unexpected error reading ItemStack ({}): {}", exceptionName, e.getMessage());
                TensuraJS.LOGGER.error("QuestObjectBase.readNetData: Buffer readableBytes: {}", buffer.readableBytes());
            }
            TensuraJS.LOGGER.error("QuestObjectBase.readNetData: Stack trace:", e);
            return ItemStack.f_41583_;
        }
    }
}
