// Stand-in for FTB Quests' WeightedReward (outside code): a reward of a reward table, with its weight.
package dev.ftb.mods.ftbquests.quest.loot;

import dev.ftb.mods.ftbquests.quest.reward.Reward;

public class WeightedReward {
    public final Reward reward;
    public final float weight;

    public WeightedReward(Reward reward, float weight) {
        this.reward = reward;
        this.weight = weight;
    }
}
