// Stand-in for FTB Library's SNBTCompoundTag (outside code): the compound tag FTB mods save their data in.
package dev.ftb.mods.ftblibrary.snbt;

import net.minecraft.nbt.CompoundTag;

public class SNBTCompoundTag extends CompoundTag {
}
