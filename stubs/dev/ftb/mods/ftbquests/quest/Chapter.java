// Stand-in for FTB Quests' Chapter (outside code): a chapter of the quest file and its quests.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;

import java.util.ArrayList;
import java.util.List;

public class Chapter extends QuestObject {
    public final QuestFile file;
    private final List<Quest> quests = new ArrayList<>();

    public Chapter(QuestFile file) {
        this.file = file;
    }

    public List<Quest> getQuests() {
        return quests;
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128365_("quests", writeAll(quests));
    }

    /** The quests the file made beforehand (QuestFile.readData) read their data in place, by position; others are made here. */
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        ListTag list = nbt.m_128437_("quests", Tag.TAG_COMPOUND);
        quests.subList(Math.min(list.size(), quests.size()), quests.size()).clear();
        for (int i = 0; i < list.size(); i++) {
            if (i == quests.size()) {
                quests.add(new Quest(this));
            }
            quests.get(i).readData(list.m_128728_(i));
        }
    }

    // Declared in this class itself, where mixins look for the methods they change.
    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
    }

    @Override
    public void getConfig(ConfigGroup config) {
        super.getConfig(config);
    }
}
