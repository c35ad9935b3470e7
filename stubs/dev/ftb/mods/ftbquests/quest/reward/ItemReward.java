// Stand-in for FTB Quests' ItemReward (outside code): a reward that gives an item stack, dropped when the inventory is full.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemReward extends Reward {
    public ItemStack item = ItemStack.f_41583_;

    public ItemReward(Quest quest) {
        super(quest);
    }

    @Override
    public RewardType getType() {
        return RewardTypes.ITEM;
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
        if (!player.m_150109_().m_36054_(item.m_41777_())) {
            player.m_36176_(item.m_41777_(), false);
        }
    }
}
