package com.renravia.tensurajs.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 플레이어 표시 이름 Mixin
 * - 현재는 표시 이름을 변경하지 않음
 */
@Mixin(Player.class)
public class PlayerNameColorMixin {
    
    /**
     * This hook only returns and never touches cir, so the display name from the original is
     * unchanged.
     */
    @Inject(method = "m_5446_", at = @At("RETURN"), cancellable = true, remap = true)
    private void modifyDisplayName(CallbackInfoReturnable<Component> cir) {
        // 팀 색상 관련 코드 비활성화
        return;
    }
}
