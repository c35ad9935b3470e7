/*
 * Sends every quest known to QuestManager from the server to the client as one NBT compound.
 * create builds a "quests" list with one compound per quest, holding id, category, title,
 * description and empty requirements and rewards compounds. encode and decode move that compound
 * over the wire. handle queues handleClient on the client side, which stores the compound in
 * ClientQuestData and logs how many quests it held.
 */
package com.renravia.tensurajs.network.server2client;

import com.renravia.tensurajs.quest.ClientQuestData;
import com.renravia.tensurajs.quest.Quest;
import com.renravia.tensurajs.quest.QuestManager;
import com.renravia.tensurajs.quest.QuestRequirements;
import com.renravia.tensurajs.quest.QuestRewards;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet to sync quest definitions from server to client.
 */
public class QuestDefinitionSyncPacket {
    /**
     * Root compound built by create, with the quest list under the key "quests". It is never null
     * after decode.
     */
    private final CompoundTag questDefinitions;
    
    public QuestDefinitionSyncPacket(CompoundTag questDefinitions) {
        this.questDefinitions = questDefinitions;
    }
    
    public static void encode(QuestDefinitionSyncPacket packet, FriendlyByteBuf buf) {
        buf.m_130079_(packet.questDefinitions);
    }
    
    public static QuestDefinitionSyncPacket decode(FriendlyByteBuf buf) {
        CompoundTag nbt = buf.m_130260_();
        // A null read is replaced by an empty compound, so handleClient sees zero quests instead
        // of a null field.
        return new QuestDefinitionSyncPacket(nbt != null ? nbt : new CompoundTag());
    }
    
    public static void handle(QuestDefinitionSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // Client-side: Update client's quest definition cache
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                handleClient(packet);
            });
        });
        context.setPacketHandled(true);
    }
    
    @OnlyIn(Dist.CLIENT)
    private static void handleClient(QuestDefinitionSyncPacket packet) {
        // Any exception while storing or counting is printed and swallowed, so it does not
        // propagate out of the queued task.
        try {
            // Only store if player is in a world
            if (Minecraft.m_91087_().f_91074_ != null) {
                ClientQuestData.storeQuestDefinitions(packet.questDefinitions);
                // Log for debugging
                int questCount = 0;
                // The count is only used for the log line. It stays 0 when "quests" is missing or
                // fails the type check. For example, the empty compound from decode logs "received
                // 0 quest definition(s)".
                if (packet.questDefinitions.m_128425_("quests", 9)) {
                    ListTag questsList = packet.questDefinitions.m_128437_("quests", 10);
                    questCount = questsList.size();
                }
                System.out.println("[TensuraJS] Client received " + questCount + " quest definition(s)");
            }
        } catch (Exception e) {
            // Log and continue
            System.err.println("[TensuraJS] Error handling quest definition sync: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Create packet with all quest definitions from QuestManager.
     */
    public static QuestDefinitionSyncPacket create() {
        CompoundTag nbt = new CompoundTag();
        // Gets one entry per quest, in the order getAllQuests returns them. With no quests the
        // packet still carries an empty "quests" list.
        ListTag questsList = new ListTag();
        
        // Get all quests from QuestManager
        for (Quest quest : QuestManager.getAllQuests()) {
            CompoundTag questNbt = new CompoundTag();
            questNbt.m_128359_("id", quest.questId);
            questNbt.m_128359_("category", quest.category);
            questNbt.m_128359_("title", quest.title);
            questNbt.m_128359_("description", quest.description);
            
            // Requirements are sent as an empty compound
            CompoundTag requirementsNbt = new CompoundTag();
            QuestRequirements reqs = quest.requirements;
            questNbt.m_128365_("requirements", requirementsNbt);
            
            // Rewards are sent as an empty compound
            CompoundTag rewardsNbt = new CompoundTag();
            QuestRewards rewards = quest.rewards;
            questNbt.m_128365_("rewards", rewardsNbt);
            
            questsList.add(questNbt);
        }
        
        nbt.m_128365_("quests", questsList);
        return new QuestDefinitionSyncPacket(nbt);
    }
}
