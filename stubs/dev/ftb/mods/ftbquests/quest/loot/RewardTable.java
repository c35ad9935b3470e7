// Stand-in for FTB Quests' RewardTable (outside code): a list of weighted rewards, made for its quest, kept in the quest
// file and sent with it to the client.
package dev.ftb.mods.ftbquests.quest.loot;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;
import dev.ftb.mods.ftbquests.quest.reward.RewardTypes;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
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

    /** Each reward's data with its weight. */
    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        ListTag list = new ListTag();
        for (WeightedReward reward : rewards) {
            CompoundTag tag = new CompoundTag();
            reward.reward.writeData(tag);
            tag.m_128350_("weight", reward.weight);
            list.add(tag);
        }
        nbt.m_128365_("rewards", list);
    }

    /** A reward of a type that no mod registered is left out. */
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        rewards.clear();
        ListTag list = nbt.m_128437_("rewards", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            Reward reward = RewardType.createReward(fakeQuest, tag.m_128461_("type"));
            if (reward != null) {
                reward.readData(tag);
                rewards.add(new WeightedReward(reward, tag.m_128457_("weight")));
            }
        }
    }

    /** Each reward as the id of its type (its place in the registry, as QuestFile.writeNetDataFull sends them), its data and its weight. */
    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        List<RewardType> types = List.copyOf(RewardTypes.TYPES.values());
        buffer.m_130130_(rewards.size());
        for (WeightedReward reward : rewards) {
            buffer.m_130130_(types.indexOf(reward.reward.getType()));
            reward.reward.writeNetData(buffer);
            buffer.writeFloat(reward.weight);
        }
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
