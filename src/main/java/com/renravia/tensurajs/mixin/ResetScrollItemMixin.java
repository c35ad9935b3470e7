package com.renravia.tensurajs.mixin;

import com.github.manasmods.tensura.item.custom.ResetScrollItem;
import com.renravia.tensurajs.ftbquests.QuestResetHandler;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the reset scroll's three reset paths so that quest state can follow each kind of reset.
 */
@Mixin(ResetScrollItem.class)
public class ResetScrollItemMixin {
    // Notifies the quest reset handler after a full character reset
    @Inject(method = {"resetEverything"}, at = {@At("TAIL")}, remap = false)
    private static void onResetEverything(ServerPlayer player, CallbackInfo ci) {
        // This is a TAIL injection, so it runs after the reset has been applied and only when the
        // method returns normally.
        QuestResetHandler.onCharacterReset(player);
    }

    // Notifies the quest reset handler after a race reset
    @Inject(method = {"resetRace"}, at = {@At("TAIL")}, remap = false)
    private static void onResetRace(ServerPlayer player, CallbackInfo ci) {
        QuestResetHandler.onRaceReset(player);
    }

    // Notifies the quest reset handler after a skill reset
    @Inject(method = {"resetSkill(Lnet/minecraft/server/level/ServerPlayer;Z)V"}, at = {@At("TAIL")}, remap = false)
    private static void onResetSkill(ServerPlayer player, boolean unique, CallbackInfo ci) {
        // Targets the overload taking a ServerPlayer and a boolean; the boolean is not passed on.
        QuestResetHandler.onSkillReset(player);
    }
}
