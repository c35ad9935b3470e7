package com.renravia.tensurajs.mixin;

import org.spongepowered.asm.mixin.Mixin;

/**
 * FTB Teams SettingsButton Mixin
 */
@Mixin(targets = "dev.ftb.mods.ftbteams.client.MyTeamScreen$SettingsButton")
public class MyTeamScreenSettingsMixin {
}
