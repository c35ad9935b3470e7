/*
 * Carries a client's request to mark or unmark a set of players as enemies of the sender's party
 * team. The client builds it with an operation and profiles, then calls sendToServer. On the
 * server, decode rebuilds it and handle makes one EnemySystem.setIndividualEnemy call per profile.
 * That happens only once the sender is shown to be the owner or an officer of a party team. Only
 * each profile's id is used when applying; the name travels on the wire only to rebuild the
 * GameProfile.
 */
package com.renravia.tensurajs.ftbteams.net;

import com.renravia.tensurajs.ftbteams.EnemySystem;
import com.renravia.tensurajs.network.TensuraJSNetwork;
import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class EnemyOperationMessage {
    public enum Operation {
        ADD_ENEMY, REMOVE_ENEMY
    }

    private final Operation operation;
    private final Set<GameProfile> profiles;

    public EnemyOperationMessage(Operation operation, Set<GameProfile> profiles) {
        this.operation = operation;
        this.profiles = profiles;
    }

    public static void encode(EnemyOperationMessage msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.operation);
        // The count goes before the entries so decode knows how many id and name pairs to read,
        // and decode must read the fields in exactly this order.
        buf.writeInt(msg.profiles.size());
        for (GameProfile profile : msg.profiles) {
            buf.m_130077_(profile.getId());
            buf.m_130070_(profile.getName());
        }
    }

    public static EnemyOperationMessage decode(FriendlyByteBuf buf) {
        Operation op = buf.m_130066_(Operation.class);
        // The size comes straight from the buffer, and a count of zero yields an empty set, so
        // handle changes nothing.
        int size = buf.readInt();
        Set<GameProfile> profiles = new HashSet<>();
        for (int i = 0; i < size; i++) {
            UUID id = buf.m_130259_();
            String name = buf.m_130277_();
            profiles.add(new GameProfile(id, name));
        }
        return new EnemyOperationMessage(op, profiles);
    }
    
    public static void handle(EnemyOperationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // The checks and changes run as queued work on the server, while the packet is marked
        // handled right after queuing, whether or not the checks later reject the request.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            
            // Check permissions (sender must be owner or officer)
            if (!FTBTeamsAPI.isManagerLoaded()) return;
            
            Team team = FTBTeamsAPI.getPlayerTeam(sender.m_20148_());
            // Requests from players with no team, or in a team that is not a party team, are
            // dropped silently with no reply to the sender.
            if (team == null || !(team instanceof PartyTeam)) return;
            
            PartyTeam pTeam = (PartyTeam) team;
            if (!pTeam.isOfficer(sender.m_20148_()) && !pTeam.isOwner(sender.m_20148_())) {
                return; // Not authorized
            }

            // Each profile's id is passed with true for ADD_ENEMY and false for REMOVE_ENEMY,
            // keyed by the party team's id.
            for (GameProfile profile : msg.profiles) {
                if (msg.operation == Operation.ADD_ENEMY) {
                    EnemySystem.setIndividualEnemy(pTeam.getId(), profile.getId(), true);
                } else if (msg.operation == Operation.REMOVE_ENEMY) {
                    EnemySystem.setIndividualEnemy(pTeam.getId(), profile.getId(), false);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    public void sendToServer() {
        TensuraJSNetwork.CHANNEL.sendToServer(this);
    }
}
