// Stand-in for FTB Quests' CustomReward (outside code): a reward that gives nothing of its own; its owner decides.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.server.level.ServerPlayer;

public class CustomReward extends Reward {
    public CustomReward(Quest quest) {
        super(quest);
    }

    @Override
    public RewardType getType() {
        return RewardTypes.CUSTOM;
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
    }
}
