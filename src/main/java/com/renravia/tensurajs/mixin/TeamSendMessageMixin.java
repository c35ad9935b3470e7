/*
 * After a team message has been handled, passes it to WebhookSystem, but only for party teams,
 * with the sender's name and the message as plain text.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.ftbteams.WebhookSystem;

import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;

import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Team.class)
public class TeamSendMessageMixin {

    @Inject(method = "sendMessage", at = @At("TAIL"), remap = false)
    private void onSendMessage(UUID playerId, Component message, CallbackInfo ci) {
        Team self = (Team) (Object) this;
        // We only care about PartyTeams
        if (self instanceof PartyTeam party) {
            UUID teamId = party.getId();
            // The sender's name is looked up through the team manager by player id, and both the
            // name and the chat component are reduced to plain strings with getString.
            String playerName = party.manager.getName(playerId).getString();
            String messageText = message.getString();

            WebhookSystem.sendChatWebhook(teamId, playerName, messageText);
        }
    }
}
