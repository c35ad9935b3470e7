// Stand-in for FTB Quests' RewardTable (outside code): only what RewardTableMixin names; the stand-in's quest files have
// no reward tables.
package dev.ftb.mods.ftbquests.quest.loot;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import net.minecraft.network.FriendlyByteBuf;

public class RewardTable extends QuestObjectBase {
    /** The quest its rewards are made for. */
    public final Quest fakeQuest;

    public RewardTable(Quest fakeQuest) {
        this.fakeQuest = fakeQuest;
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
    }
}
