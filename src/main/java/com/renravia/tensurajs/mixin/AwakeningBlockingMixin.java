/*
 * Lets TensuraBlockingBinding veto awakening for a player: both injections run before the original
 * RaceHelper static methods and ask isAwakeningBlocked about the same player. When the player is
 * blocked, awakening is cancelled and canAwaken reports false; otherwise both originals run
 * unchanged.
 */
package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.race.RaceHelper;
import com.renravia.tensurajs.bindings.TensuraBlockingBinding;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RaceHelper.class, remap = false)
public class AwakeningBlockingMixin {

    @Inject(method = "awakening", at = @At("HEAD"), cancellable = true)
    private static void onAwakening(Player player, boolean overwrite, CallbackInfo ci) {
        if (TensuraBlockingBinding.isAwakeningBlocked(player)) {
            // Cancelling at HEAD skips the whole original awakening body. The player is still sent
            // a red notice, and their name is printed to standard output.
            ci.cancel();
            player.m_213846_(Component.m_237113_("§cAwakening is currently blocked!").m_6270_(Style.f_131099_.m_131140_(ChatFormatting.RED)));
            System.out.println("[TensuraJS] Blocked awakening attempt for: " + player.m_7755_().getString());
        }
    }

    @Inject(method = "canAwaken", at = @At("HEAD"), cancellable = true)
    private static void onCanAwaken(Player player, boolean overwrite, int rank, CallbackInfoReturnable<Boolean> cir) {
        if (TensuraBlockingBinding.isAwakeningBlocked(player)) {
            // Setting a return value in a cancellable HEAD inject ends canAwaken with false,
            // whatever overwrite and rank are.
            cir.setReturnValue(false);
        }
    }
}
