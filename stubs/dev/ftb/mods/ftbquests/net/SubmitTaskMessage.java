// Stand-in for FTB Quests' SubmitTaskMessage (outside code): a task's button asks the server to check the player's
// state for the task, if its quest's tasks may start.
package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.FTBQuests;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

public class SubmitTaskMessage {
    private final long task;

    public SubmitTaskMessage(long task) {
        this.task = task;
    }

    public void sendToServer() {
        FTBQuests.NET.sendToServer(this);
    }

    public static void encode(SubmitTaskMessage message, FriendlyByteBuf buffer) {
        buffer.writeLong(message.task);
    }

    public static SubmitTaskMessage decode(FriendlyByteBuf buffer) {
        return new SubmitTaskMessage(buffer.readLong());
    }

    public static void handle(SubmitTaskMessage message, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        context.get().enqueueWork(() -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            if (file != null && file.get(message.task) instanceof Task task) {
                TeamData data = file.getData(player);
                if (!data.isCompleted(task) && data.canStartTasks(task.quest)) {
                    task.submitTask(data, player, ItemStack.f_41583_);
                }
            }
        });
        context.get().setPacketHandled(true);
    }
}
