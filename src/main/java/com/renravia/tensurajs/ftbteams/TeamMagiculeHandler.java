/*
 * Lets a player move part of their own magicule pool into their party team's shared storage
 * through a command. donateMagicule checks, in order, that the executor is a player, the amount is
 * positive, FTB Teams is loaded, the player is in a party and their balance is enough. Each
 * failure is reported to the source with a false return; on success the player is debited and
 * TeamMagiculeStorage is credited under the team id.
 */
package com.renravia.tensurajs.ftbteams;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.bindings.TensuraPlayerBinding;
import com.renravia.tensurajs.ftbchunks.TeamMagiculeStorage;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.ftb.mods.ftbteams.data.Team;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class TeamMagiculeHandler {
    
    public static boolean donateMagicule(CommandSourceStack source, double amount) {
        Entity executor = source.m_81373_();
        
        if (!(executor instanceof ServerPlayer)) {
            source.m_81352_(Component.m_237113_("This command can only be used by players!"));
            return false;
        }
        
        ServerPlayer player = (ServerPlayer) executor;

        // Zero and negative amounts are rejected, so the debit below never gives magicules to the
        // player.
        if (amount <= 0) {
            source.m_81352_(Component.m_237113_("Amount must be greater than 0!"));
            return false;
        }

        if (!FTBTeamsAPI.isManagerLoaded()) {
            source.m_81352_(Component.m_237113_("FTBTeams is not loaded!"));
            return false;
        }

        Team teamRaw = FTBTeamsAPI.getPlayerTeam(player.m_20148_());
        if (teamRaw == null || !(teamRaw instanceof PartyTeam team)) {
            source.m_81352_(Component.m_237113_("You must be in a party team!"));
            return false;
        }

        double playerMagicules = TensuraPlayerBinding.getCurrentMagicule(player);

        if (playerMagicules < amount) {
            source.m_81352_(Component.m_237113_("You don't have enough magicules! (You have " + playerMagicules + ", need " + amount + ")"));
            return false;
        }

        // The player is debited before the team is credited. Example: a player with 500 who
        // donates 200 is left with 300, and the team total rises by 200. The reply below reads
        // storage back, so it shows the total after this donation.
        TensuraPlayerBinding.addMagicule(player, -amount);
        TeamMagiculeStorage.addMagicules(team.getId(), amount);

        source.m_81354_(Component.m_237113_("Donated " + amount + " magicules to team storage. Team now has " + TeamMagiculeStorage.getMagicules(team.getId()) + " magicules."), true);
        TensuraJS.LOGGER.info("Player {} donated {} magicules to team {}", player.m_7755_().getString(), amount, team.getName().getString());
        return true;
    }
}
