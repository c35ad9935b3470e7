/*
 * Each time a ConfigIconItemStack is constructed, this registers SkillIconSearchMode in the shared
 * static modes list of SelectItemStackScreen.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbquests.client.SkillIconSearchMode;

import dev.ftb.mods.ftblibrary.config.ui.SelectItemStackScreen;
import dev.ftb.mods.ftbquests.client.ConfigIconItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the SkillIconSearchMode to the "Select Item" modes panel,
 * once, when a ConfigIconItemStack is created.
 */
@Mixin(ConfigIconItemStack.class)
public class ConfigIconItemStackMixin {

    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void addSkillsMode(CallbackInfo ci) {
        // The constructor runs for every instance, so the contains check stops the single INSTANCE
        // from being added twice. After the first construction, later ones find it already present
        // and do nothing.
        if (!SelectItemStackScreen.modes.contains(SkillIconSearchMode.INSTANCE)) {
            SelectItemStackScreen.modes.add(SkillIconSearchMode.INSTANCE);
            TensuraJS.LOGGER.debug("ConfigIconItemStackMixin: Added SkillIconSearchMode to SelectItemStackScreen.modes");
        }
    }
}
