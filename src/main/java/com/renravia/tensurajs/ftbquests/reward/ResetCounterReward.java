/*
 * Quest reward that adds a configured count to the player's prestige value, read and written
 * through TensuraPlayerBinding. The count is saved to NBT as an int and sent over the network as
 * an int. It is edited in the range 0 to Integer.MAX_VALUE, with 0 as the default.
 */
package com.renravia.tensurajs.ftbquests.reward;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbquests.FTBQuestsIntegration;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.reward.RewardType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class ResetCounterReward extends Reward {

    /**
     * With the default of 0, claiming writes the prestige back unchanged.
     */
    public int resetCounter = 0;

    public ResetCounterReward(Quest q) {
        super(q);
    }

    @Override
    public RewardType getType() {
        return FTBQuestsIntegration.RESET_COUNTER_REWARD;
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128405_("reset_counter", resetCounter);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        resetCounter = nbt.m_128451_("reset_counter");
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // readNetData must read the int back in this same place.
        buffer.writeInt(resetCounter);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        resetCounter = buffer.readInt();
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void getConfig(ConfigGroup group) {
        super.getConfig(group);
        // The lower bound of 0 keeps the editor from setting a count that lowers prestige.
        group.addInt("reset_counter", resetCounter, v -> resetCounter = v, 0, 0, Integer.MAX_VALUE)
                .setNameKey("tensurajs.reward.reset_counter.amount");
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
        if (player == null) return;

        // Read, add, then write back. For example, prestige 3 with resetCounter 2 becomes 5. The
        // add is not atomic, so the value is only as current as the read.
        TensuraPlayerBinding.setPrestige(player,
            TensuraPlayerBinding.getPrestige(player) + resetCounter);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public Component getAltTitle() {
        // The literal text is not translated. For example, it reads "Reset Counter: +2".
        return Component.m_237113_("Reset Counter: +" + resetCounter);
    }
}
