/*
 * Carries a quest action chosen on the client, made of an action type and a quest id, to the
 * server and carries it out there. encode and decode are the wire pair, and handle queues the work
 * so that the sender is looked up and QuestManager is called from inside the queued task.
 * TAKE_QUEST first loads the player's saved quest progress and, depending on the stored state, may
 * turn into a claim, a sync or an item submission instead of taking the quest. The other actions
 * go straight to QuestManager or do nothing.
 */
package com.renravia.tensurajs.network.client2server;

import com.renravia.tensurajs.quest.QuestManager;
import com.renravia.tensurajs.quest.QuestProgress;
import com.renravia.tensurajs.quest.QuestSaveData;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class QuestActionPacket {
    /**
     * Selects the branch taken in handle. VIEW_REQUIREMENTS is accepted but does no server work.
     */
    public enum ActionType {
        TAKE_QUEST,
        CLAIM_QUEST,
        SUBMIT_ITEMS,
        VIEW_REQUIREMENTS
    }
    
    private final ActionType action;
    /**
     * Passed unchanged to QuestManager and used as the key into the player's saved quest map. It
     * is not checked here, so an unknown id reaches those calls as it is.
     */
    private final String questId;
    
    public QuestActionPacket(ActionType action, String questId) {
        this.action = action;
        this.questId = questId;
    }
    
    public static void encode(QuestActionPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.action);
        buf.m_130070_(packet.questId);
    }
    
    /**
     * Must read the two fields in the same order encode writes them, action first and then quest
     * id, or the id would be read from the wrong bytes.
     */
    public static QuestActionPacket decode(FriendlyByteBuf buf) {
        ActionType action = buf.m_130066_(ActionType.class);
        String questId = buf.m_130277_();
        return new QuestActionPacket(action, questId);
    }
    
    public static void handle(QuestActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The body runs later as queued work, so each return inside it only ends that task.
        // setPacketHandled below still runs right away.
        context.enqueueWork(() -> {
            // If there is no sender, the packet does nothing.
            ServerPlayer player = context.getSender();
            if (player != null) {
                switch (packet.action) {
                    case TAKE_QUEST:
                        // Check current quest state
                        if (player.m_20194_() != null && player.m_20194_().m_129783_() != null) {
                            // A null server or a null level skips this whole check and falls
                            // through to takeQuest below.
                            QuestSaveData saveData = QuestSaveData.get(player.m_20194_().m_129783_());
                            Map<String, QuestProgress> playerQuests = saveData.loadPlayerQuests(player.m_20148_());
                            QuestProgress currentProgress = playerQuests.get(packet.questId);
                            
                            // A null entry means the player has no record for this id. It and any
                            // state other than the three checked below fall through to takeQuest.
                            if (currentProgress != null) {
                                // If quest is ready to claim, handle it automatically
                                if (currentProgress.state == QuestProgress.QuestState.READY_TO_CLAIM) {
                                    player.m_213846_(Component.m_237113_("\u00a7eQuest is ready to claim. Claiming rewards..."));
                                    QuestManager.claimQuest(player, packet.questId);
                                    // Without this return, takeQuest would also run for a quest
                                    // that was just claimed.
                                    return;
                                }
                                // If quest is already claimed, show error
                                if (currentProgress.state == QuestProgress.QuestState.CLAIMED) {
                                    player.m_213846_(Component.m_237113_("\u00a77This quest has already been claimed."));
                                    QuestManager.syncQuestData(player);
                                    return;
                                }
                                // If quest is in progress, don't allow taking it again
                                if (currentProgress.state == QuestProgress.QuestState.IN_PROGRESS) {
                                    // If player has items in hand, try to submit them
                                    ItemStack heldItem = player.m_21205_();
                                    if (!heldItem.m_41619_()) {
                                        // Player is holding items - try to submit them
                                        boolean submitted = QuestManager.submitItems(player, packet.questId, heldItem);
                                        if (submitted) {
                                            player.m_213846_(Component.m_237113_("\u00a7aItem submitted!"));
                                            QuestManager.syncQuestData(player);
                                        } else {
                                            // Items don't count for this quest, just sync
                                            QuestManager.syncQuestData(player);
                                        }
                                    } else {
                                        // No items in hand, just sync
                                        QuestManager.syncQuestData(player);
                                    }
                                    // Returning here covers every in-progress case, whether the
                                    // item was accepted or not, so an in-progress quest never
                                    // reaches takeQuest.
                                    return;
                                }
                            }
                        }
                        // No blocking state found, take the quest
                        QuestManager.takeQuest(player, packet.questId);
                        break;
                        
                    case CLAIM_QUEST:
                        QuestManager.claimQuest(player, packet.questId);
                        break;
                        
                    case SUBMIT_ITEMS:
                        // Get the item in player's main hand
                        ItemStack mainHandItem = player.m_21205_();
                        if (!mainHandItem.m_41619_()) {
                            // Its result is ignored, and no message or sync is sent from here,
                            // unlike the in-progress TAKE_QUEST path.
                            QuestManager.submitItems(player, packet.questId, mainHandItem);
                        }
                        break;
                        
                    case VIEW_REQUIREMENTS:
                        // Nothing to do on the server
                        break;
                }
            }
        });
        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
