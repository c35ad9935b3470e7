// Stand-in for FTB Quests' QuestObjectBase (outside code): what every part of a quest file has: an id, a title, an
// icon, its data in NBT and on the network, and the values it offers the editor.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.client.ConfigIconItemStack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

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

    /** As the editor shows an object in a list: its title. */
    @Override
    public String toString() {
        return getTitle().getString();
    }

    public void writeData(CompoundTag nbt) {
        nbt.m_128359_("id", getCodeString());
        if (!title.isEmpty()) {
            nbt.m_128359_("title", title);
        }
        if (!icon.m_41619_()) {
            CompoundTag stack = new CompoundTag();
            stack.m_128359_("id", ForgeRegistries.ITEMS.getKey(icon.m_41720_()).toString());
            if (icon.m_41783_() != null) {
                stack.m_128365_("tag", icon.m_41783_().m_6426_());
            }
            nbt.m_128365_("icon", stack);
        }
    }

    /** An object read without an id gets a new one from its file. */
    public void readData(CompoundTag nbt) {
        id = readId(nbt);
        title = nbt.m_128461_("title");
        icon = ItemStack.f_41583_;
        if (nbt.m_128441_("icon")) {
            CompoundTag stack = nbt.m_128469_("icon");
            icon = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(stack.m_128461_("id"))));
            if (stack.m_128441_("tag")) {
                icon.m_41751_(stack.m_128469_("tag"));
            }
        }
    }

    /** The id an object's data names; 0 for none. */
    static long readId(CompoundTag nbt) {
        return nbt.m_128441_("id") ? Long.parseUnsignedLong(nbt.m_128461_("id"), 16) : 0L;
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
        config.add("icon", new ConfigIconItemStack(), icon, v -> icon = v, ItemStack.f_41583_);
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
