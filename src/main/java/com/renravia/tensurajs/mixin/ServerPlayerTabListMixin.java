package com.renravia.tensurajs.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import obf.KarmaColors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Modifies the player's tab list display name
 */
@Mixin(ServerPlayer.class)
public class ServerPlayerTabListMixin {
    
    /**
     * Runs at RETURN so the original name is computed first; it is replaced only when
     * KarmaColors gives a non-null name.
     */
    @Inject(method = "m_8957_", at = @At("RETURN"), cancellable = true, remap = true)
    private void modifyTabListDisplayName(CallbackInfoReturnable<Component> cir) {
        ServerPlayer player = (ServerPlayer) (Object) this;
        Component formattedName = KarmaColors.getFormattedName(player);
        if (formattedName != null) {
            cir.setReturnValue(formattedName);
        }
    }
}
