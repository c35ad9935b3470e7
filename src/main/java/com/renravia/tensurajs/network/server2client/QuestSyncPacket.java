/*
 * Sends a player's quest data compound from the server to the client and applies it there. encode
 * and decode move the compound, and handle queues handleClient for the client side only.
 * handleClient loads the compound into the ClientQuestData singleton. Then, if the quest menu is
 * the open screen, it asks the menu to rebuild its list and its action button.
 */
package com.renravia.tensurajs.network.server2client;

import com.renravia.tensurajs.client.quest.ClientQuestData;
import com.renravia.tensurajs.client.screen.QuestMenuScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class QuestSyncPacket {
    private final CompoundTag questData;
    
    public QuestSyncPacket(CompoundTag questData) {
        this.questData = questData;
    }
    
    public static void encode(QuestSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130079_(packet.questData);
    }
    
    public static QuestSyncPacket decode(FriendlyByteBuf buf) {
        CompoundTag nbt = buf.m_130260_();
        // A null compound becomes an empty one, so deserializeNBT never receives null.
        return new QuestSyncPacket(nbt != null ? nbt : new CompoundTag());
    }
    
    public static void handle(QuestSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Client-side: Update client quest data
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                handleClient(packet);
            });
        });
        context.setPacketHandled(true);
    }
    
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(QuestSyncPacket packet) {
        ClientQuestData clientData = ClientQuestData.getInstance();
        // Client data is replaced before the screen refresh is queued, so the refreshed menu reads
        // the new state.
        clientData.deserializeNBT(packet.questData);
        
        // Refresh Quest Menu if it's open (updates quest list and action button)
        Minecraft minecraft = Minecraft.m_91087_();
        Screen currentScreen = minecraft.f_91080_;
        // If another screen or no screen is open, only ClientQuestData changes here.
        if (currentScreen instanceof QuestMenuScreen) {
            QuestMenuScreen questMenuScreen = (QuestMenuScreen) currentScreen;
            // Use execute() which is thread-safe and queues on client thread
            minecraft.execute(() -> {
                questMenuScreen.refreshQuestList();
                questMenuScreen.updateQuestActionButton();
            });
        }
    }
}
