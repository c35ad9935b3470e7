// Stand-in for FTB Quests' ConfigIconItemStack (outside code, client): the editor value of a quest object's icon.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftblibrary.config.ItemStackConfig;

public class ConfigIconItemStack extends ItemStackConfig {
}
