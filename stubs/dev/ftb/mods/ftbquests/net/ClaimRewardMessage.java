// Stand-in for FTB Quests' ClaimRewardMessage (outside code): a reward's button asks the server to give it; a player
// gets each reward of a quest the team has completed once.
package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.FTBQuests;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

public class ClaimRewardMessage {
    private final long reward;
    private final boolean notify;

    public ClaimRewardMessage(long reward, boolean notify) {
        this.reward = reward;
        this.notify = notify;
    }

    public void sendToServer() {
        FTBQuests.NET.sendToServer(this);
    }

    public static void encode(ClaimRewardMessage message, FriendlyByteBuf buffer) {
        buffer.writeLong(message.reward);
        buffer.writeBoolean(message.notify);
    }

    public static ClaimRewardMessage decode(FriendlyByteBuf buffer) {
        return new ClaimRewardMessage(buffer.readLong(), buffer.readBoolean());
    }

    public static void handle(ClaimRewardMessage message, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        context.get().enqueueWork(() -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file == null) {
                return;
            }
            TeamData data = file.getData(player);
            for (Reward reward : file.collect(Reward.class)) {
                if (reward.id == message.reward && data.isCompleted(reward.quest)
                        && data.claimReward(player.m_20148_(), reward, System.currentTimeMillis())) {
                    reward.claim(player, message.notify);
                }
            }
        });
        context.get().setPacketHandled(true);
    }
}
