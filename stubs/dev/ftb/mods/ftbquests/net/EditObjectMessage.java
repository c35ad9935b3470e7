// Stand-in for FTB Quests' EditObjectMessage (outside code): the quest editor sends an object's data as edited; the
// server reads it into the object of its quest file, saves the file and sends it to every player anew.
package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.FTBQuests;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import java.util.function.Supplier;

public class EditObjectMessage {
    private final long id;
    private final CompoundTag data;

    public EditObjectMessage(QuestObjectBase object) {
        this(object.id, new CompoundTag());
        object.writeData(data);
    }

    private EditObjectMessage(long id, CompoundTag data) {
        this.id = id;
        this.data = data;
    }

    public void sendToServer() {
        FTBQuests.NET.sendToServer(this);
    }

    public static void encode(EditObjectMessage message, FriendlyByteBuf buffer) {
        buffer.writeLong(message.id);
        buffer.m_130079_(message.data);
    }

    public static EditObjectMessage decode(FriendlyByteBuf buffer) {
        return new EditObjectMessage(buffer.readLong(), buffer.m_130260_());
    }

    public static void handle(EditObjectMessage message, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerQuestFile file = ServerQuestFile.INSTANCE;
            QuestObjectBase object = file == null ? null : file.getBase(message.id);
            if (object != null) {
                object.readData(message.data);
                file.saveQuests();
                file.server.m_6846_().m_11314_().forEach(FTBQuests::sendQuestFile);
            }
        });
        context.get().setPacketHandled(true);
    }
}
