// Stand-in for FTB Quests' Reward (outside code): a reward of a quest, which each player claims once the team has
// completed the quest.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public abstract class Reward extends QuestObjectBase {
    public final Quest quest;

    public Reward(Quest quest) {
        this.quest = quest;
    }

    public abstract RewardType getType();

    /** Gives the reward to the player. */
    public abstract void claim(ServerPlayer player, boolean notify);

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("type", getType().id.toString());
    }

    // Declared in this class itself, where mixins look for the methods they change.
    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
    }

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
