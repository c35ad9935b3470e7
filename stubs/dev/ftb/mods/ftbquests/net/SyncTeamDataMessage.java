// Stand-in for FTB Quests' SyncTeamDataMessage (outside code): the server sends a player their team's data (progress
// and claims) as it changes; it becomes the client quest file's own team data.
package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.TeamData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

public class SyncTeamDataMessage {
    private final CompoundTag data;

    public SyncTeamDataMessage(TeamData data) {
        this(data.serializeNBT());
    }

    private SyncTeamDataMessage(CompoundTag data) {
        this.data = data;
    }

    public static void encode(SyncTeamDataMessage message, FriendlyByteBuf buffer) {
        buffer.m_130079_(message.data);
    }

    public static SyncTeamDataMessage decode(FriendlyByteBuf buffer) {
        return new SyncTeamDataMessage(buffer.m_130260_());
    }

    public static void handle(SyncTeamDataMessage message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ClientQuestFile file = ClientQuestFile.INSTANCE;
            if (file != null) {
                file.self = new TeamData(file, message.data.m_128342_("uuid"));
                file.self.deserializeNBT(message.data);
                QuestScreen.refreshOpen();
            }
        });
        context.get().setPacketHandled(true);
    }
}
