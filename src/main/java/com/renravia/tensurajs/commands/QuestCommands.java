/*
 * Registers the scriptablequests command tree with five subcommands that pass the work on to
 * QuestManager. forcedaily, forceweekly and forcemonthly hand the server to the matching
 * force-reset method and always report success with result 1. complete and reset take a player and
 * a quest id and call QuestManager.completeQuest or resetQuest. Their boolean result picks between
 * feedback to the source plus a chat message to the player with result 1, or an error with result
 * 0.
 */
package com.renravia.tensurajs.commands;

import com.renravia.tensurajs.quest.QuestManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Quest commands for admin operations
 */
@Mod.EventBusSubscriber(modid = "tensurajs")
public class QuestCommands {
    
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // All five subcommands hang off this one root, so its permission check applies to each of
        // them.
        dispatcher.register(
            Commands.m_82127_("scriptablequests")
                .requires(source -> source.m_6761_(2)) // OP level 2
                .then(Commands.m_82127_("forcedaily")
                    .executes(context -> {
                        MinecraftServer server = context.getSource().m_81377_();
                        // The success reply and result 1 follow unconditionally once this call
                        // returns; only a throw would stop them.
                        QuestManager.forceResetDaily(server);
                        context.getSource().m_81354_(Component.m_237113_("§aDaily quests have been reset."), true);
                        return 1;
                    })
                )
                .then(Commands.m_82127_("forceweekly")
                    .executes(context -> {
                        MinecraftServer server = context.getSource().m_81377_();
                        // Same pattern as forcedaily, for the weekly reset.
                        QuestManager.forceResetWeekly(server);
                        context.getSource().m_81354_(Component.m_237113_("§aWeekly quests have been reset."), true);
                        return 1;
                    })
                )
                .then(Commands.m_82127_("forcemonthly")
                    .executes(context -> {
                        MinecraftServer server = context.getSource().m_81377_();
                        // Same pattern as forcedaily, for the monthly reset.
                        QuestManager.forceResetMonthly(server);
                        context.getSource().m_81354_(Component.m_237113_("§aMonthly quests have been reset."), true);
                        return 1;
                    })
                )
                .then(Commands.m_82127_("complete")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("questId", StringArgumentType.string())
                            .executes(context -> {
                                ServerPlayer player = EntityArgument.m_91474_(context, "player");
                                // StringArgumentType.string() takes one unquoted word or a quoted
                                // string. An id with a colon or a space must therefore be quoted,
                                // e.g. "tensura:slayer".
                                String questId = StringArgumentType.getString(context, "questId");
                                
                                // The error text names two possible causes, but only a false
                                // return is seen here, so the command cannot tell them apart.
                                if (QuestManager.completeQuest(player, questId)) {
                                    context.getSource().m_81354_(
                                        Component.m_237113_("§aQuest " + questId + " completed for " + player.m_7755_().getString()), 
                                        true
                                    );
                                    // The target player is told in chat as well, so they learn of
                                    // the change even when someone else ran the command.
                                    player.m_213846_(Component.m_237113_("§aYour quest " + questId + " has been completed by an admin!"));
                                    return 1;
                                } else {
                                    context.getSource().m_81352_(Component.m_237113_("§cFailed to complete quest. Quest may not exist or player may not be found."));
                                    return 0;
                                }
                            })
                        )
                    )
                )
                .then(Commands.m_82127_("reset")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("questId", StringArgumentType.string())
                            .executes(context -> {
                                ServerPlayer player = EntityArgument.m_91474_(context, "player");
                                String questId = StringArgumentType.getString(context, "questId");
                                
                                // Mirrors complete: the boolean from resetQuest picks both the
                                // messages and the command result.
                                if (QuestManager.resetQuest(player, questId)) {
                                    context.getSource().m_81354_(
                                        Component.m_237113_("§aQuest " + questId + " reset for " + player.m_7755_().getString()), 
                                        true
                                    );
                                    // Sent only after a successful reset, to the player named in
                                    // the argument.
                                    player.m_213846_(Component.m_237113_("§7Your quest " + questId + " has been reset by an admin."));
                                    return 1;
                                } else {
                                    context.getSource().m_81352_(Component.m_237113_("§cFailed to reset quest. Quest may not exist or player may not have it."));
                                    return 0;
                                }
                            })
                        )
                    )
                )
        );
    }
}
