/*
 * Lets a party team member move magicules from their own pool into the team's shared storage. The
 * client sends only the amount through sendToServer. The server handler checks team membership,
 * the amount and the sender's balance, then subtracts the amount from the player through
 * TensuraPlayerBinding and adds it to TeamMagiculeStorage under the team id, reporting the result
 * in chat.
 */
package com.renravia.tensurajs.ftbteams.net;

import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbchunks.TeamMagiculeStorage;
import com.renravia.tensurajs.network.TensuraJSNetwork;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class TeamMagiculeDonationMessage {
    private final double amount;

    public TeamMagiculeDonationMessage(double amount) {
        this.amount = amount;
    }

    public static void encode(TeamMagiculeDonationMessage msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.amount);
    }

    public static TeamMagiculeDonationMessage decode(FriendlyByteBuf buf) {
        return new TeamMagiculeDonationMessage(buf.readDouble());
    }

    public static void handle(TeamMagiculeDonationMessage msg, Supplier<NetworkEvent.Context> ctx) {
        // A rejected donation leaves both the player and the team untouched, because the deduction
        // happens only after every check has passed.
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;

            if (!FTBTeamsAPI.isManagerLoaded()) return;

            Team team = FTBTeamsAPI.getPlayerTeam(sender.m_20148_());
            if (team == null || !(team instanceof PartyTeam)) {
                sender.m_213846_(Component.m_237113_("You must be in a party team!"));
                return;
            }
            PartyTeam pTeam = (PartyTeam) team;

            // Only positive donations; a negative amount would drain the team storage
            if (!(msg.amount > 0)) {
                // The negated comparison also rejects zero and NaN, since any comparison with NaN
                // is false; this exit sends no chat message.
                return;
            }

            // Check if player has enough magicule
            double current = TensuraPlayerBinding.getCurrentMagicule(sender);
            // For example, a player holding 50 who asks to donate 80 is refused with a chat
            // message and nothing changes, while asking for exactly 50 passes this check.
            if (current < msg.amount) {
                sender.m_213846_(Component.m_237113_("You don't have enough magicules!"));
                return;
            }

            // Deduct from player
            TensuraPlayerBinding.addMagicule(sender, -msg.amount);

            // Add to team
            TeamMagiculeStorage.addMagicules(pTeam.getId(), msg.amount);

            sender.m_213846_(Component.m_237113_("Donated " + msg.amount + " magicules to team storage."));
        });
        ctx.get().setPacketHandled(true);
    }
    
    public void sendToServer() {
        TensuraJSNetwork.CHANNEL.sendToServer(this);
    }
}
