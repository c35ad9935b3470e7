// Stand-in for FTB Quests' QuestObjectBase (outside code): what every part of a quest file has: an id, a title, an
// icon, its data in NBT and on the network, and the values it offers the editor.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import java.util.List;

public abstract class QuestObjectBase {
    public long id;
    public boolean invalid;
    public String title = "";
    public ItemStack icon = ItemStack.f_41583_;

    /** The id as the quest file writes it: 16 hexadecimal digits. */
    public final String getCodeString() {
        return String.format("%016X", id);
    }

    public Component getTitle() {
        return title.isEmpty() ? getAltTitle() : Component.m_237113_(title);
    }

    public Component getAltTitle() {
        return Component.m_237113_(getCodeString());
    }

    public void writeData(CompoundTag nbt) {
        nbt.m_128359_("id", getCodeString());
        if (!title.isEmpty()) {
            nbt.m_128359_("title", title);
        }
    }

    /** An object read without an id gets a new one from its file. */
    public void readData(CompoundTag nbt) {
        id = nbt.m_128441_("id") ? Long.parseUnsignedLong(nbt.m_128461_("id"), 16) : 0L;
        title = nbt.m_128461_("title");
    }

    public void writeNetData(FriendlyByteBuf buffer) {
        buffer.m_130070_(title);
        buffer.m_130055_(icon);
    }

    public void readNetData(FriendlyByteBuf buffer) {
        title = buffer.m_130277_();
        icon = buffer.m_130267_();
    }

    public void getConfig(ConfigGroup config) {
        config.addString("title", title, v -> title = v, "");
    }

    /** The objects' data, one compound each, as their parent writes them. */
    protected static ListTag writeAll(List<? extends QuestObjectBase> objects) {
        ListTag list = new ListTag();
        for (QuestObjectBase object : objects) {
            CompoundTag tag = new CompoundTag();
            object.writeData(tag);
            list.add(tag);
        }
        return list;
    }
}
