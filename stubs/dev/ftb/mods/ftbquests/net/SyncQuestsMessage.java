// Stand-in for FTB Quests' SyncQuestsMessage (outside code): the server sends a player the whole quest file
// (QuestFile.writeNetDataFull), and whether the player may edit it; the client reads it into its client quest file.
package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.QuestFile;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

public class SyncQuestsMessage {
    private final QuestFile file;
    private final boolean mayEdit;
    /** On the client: the file as it was sent, read when the message is handled. */
    private final FriendlyByteBuf data;

    public SyncQuestsMessage(QuestFile file, boolean mayEdit) {
        this(file, mayEdit, null);
    }

    private SyncQuestsMessage(QuestFile file, boolean mayEdit, FriendlyByteBuf data) {
        this.file = file;
        this.mayEdit = mayEdit;
        this.data = data;
    }

    public static void encode(SyncQuestsMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.mayEdit);
        message.file.writeNetDataFull(buffer);
    }

    public static SyncQuestsMessage decode(FriendlyByteBuf buffer) {
        return new SyncQuestsMessage(null, buffer.readBoolean(), buffer);
    }

    public static void handle(SyncQuestsMessage message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            if (ClientQuestFile.INSTANCE == null) {
                ClientQuestFile.INSTANCE = new ClientQuestFile();
            }
            ClientQuestFile.INSTANCE.mayEdit = message.mayEdit;
            ClientQuestFile.INSTANCE.readNetDataFull(message.data);
            QuestScreen.refreshOpen();
        });
        context.get().setPacketHandled(true);
    }
}
