// Stand-in for FTB Teams' FTBTeamsCommands (outside code): the /ftbteams commands a player forms, leaves and chats in
// a party with; FTB Teams registers them as the server builds its commands.
package dev.ftb.mods.ftbteams.data;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.event.TeamEvent;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;

public class FTBTeamsCommands {
    /** /ftbteams party create NAME | leave | invite PLAYER, and /ftbteams msg TEXT to the player's team. */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // FTB Teams itself registers many more /ftbteams subcommands, such as party join, kick and
        // list; this stub builds only these few.
        dispatcher.register(Commands.m_82127_("ftbteams")
                .then(Commands.m_82127_("party")
                        .then(Commands.m_82127_("create")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> create(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.m_82127_("leave")
                                .executes(ctx -> leave(ctx.getSource())))
                        .then(Commands.m_82127_("invite")
                                .then(Commands.m_82129_("players", GameProfileArgument.m_94584_())
                                        .executes(ctx -> invite(ctx.getSource(), GameProfileArgument.m_94590_(ctx, "players"))))))
                .then(Commands.m_82127_("msg")
                        .then(Commands.m_82129_("text", StringArgumentType.greedyString())
                                .executes(ctx -> msg(ctx.getSource(), StringArgumentType.getString(ctx, "text"))))));
    }

    private static int create(CommandSourceStack source, String name) throws CommandSyntaxException {
        PartyTeam party = FTBTeamsAPI.getManager().createParty(source.m_81375_(), name);
        source.m_81354_(Component.m_237113_("Created party " + party.getDisplayName()), false);
        return 1;
    }

    private static PartyTeam party(ServerPlayer player) throws CommandSyntaxException {
        if (FTBTeamsAPI.getPlayerTeam(player.m_20148_()) instanceof PartyTeam party) {
            return party;
        }
        throw new CommandSyntaxException(Component.m_237113_("You are not in a party"));
    }

    /** A member goes back to their personal team; an owner may leave only as the last member, which deletes the party. */
    private static int leave(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        PartyTeam party = party(player);
        if (party.isOwner(player.m_20148_())) {
            if (party.getMembers().size() > 1) {
                throw new CommandSyntaxException(Component.m_237113_("The owner can't leave while the party has other members"));
            }
            party.manager.deleteTeam(party);
        }
        party.ranks.remove(player.m_20148_());
        party.save();
        TeamEvent.PLAYER_LEFT_PARTY.post(new PlayerLeftPartyTeamEvent(party, player.m_20148_()));
        TeamEvent.PLAYER_CHANGED_TEAM.post(new PlayerChangedTeamEvent(party.manager.getPlayerTeam(player.m_20148_()), party,
                player.m_20148_()));
        source.m_81354_(Component.m_237113_("Left party " + party.getDisplayName()), false);
        return 1;
    }

    private static int invite(CommandSourceStack source, Collection<GameProfile> players) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        int invited = party(player).invite(player, players);
        source.m_81354_(Component.m_237113_("Invited " + invited + " player(s)"), false);
        return invited;
    }

    /** Team chat: the message goes to the player's team. */
    private static int msg(CommandSourceStack source, String text) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        FTBTeamsAPI.getPlayerTeam(player.m_20148_()).sendMessage(player.m_20148_(), Component.m_237113_(text));
        return 1;
    }
}
