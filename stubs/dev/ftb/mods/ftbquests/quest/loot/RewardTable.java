// Stand-in for FTB Quests' RewardTable (outside code): a list of weighted rewards, made for its quest, as the network
// carries it.
package dev.ftb.mods.ftbquests.quest.loot;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.network.FriendlyByteBuf;

import java.util.ArrayList;
import java.util.List;

public class RewardTable extends QuestObjectBase {
    /** The quest its rewards are made for. */
    public final Quest fakeQuest;
    public final List<WeightedReward> rewards = new ArrayList<>();

    public RewardTable(Quest fakeQuest) {
        this.fakeQuest = fakeQuest;
    }

    /** Reads each reward as the id of its type (as the file was sent), its data and its weight. */
    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        rewards.clear();
        Int2ObjectOpenHashMap<RewardType> typeIds = fakeQuest.chapter.file.rewardTypeIds;
        int count = buffer.m_130242_();
        for (int i = 0; i < count; i++) {
            RewardType type = typeIds.get(buffer.m_130242_());
            Reward reward = type.provider.create(fakeQuest);
            reward.readNetData(buffer);
            float weight = buffer.readFloat();
            rewards.add(new WeightedReward(reward, weight));
        }
    }
}
