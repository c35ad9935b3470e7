/*
 * Adds a party branch with four groups (allies, war, enemies and magicule) to the ftbteams command
 * tree after FTB Teams has built its own. Each executable node reads its arguments from the
 * command context and passes the command source, plus any parsed team, player UUID or amount, to
 * one static method on TeamAllianceHandler, WarSystem, EnemySystem or TeamMagiculeHandler. It then
 * turns that method's boolean into 1 or 0. Most nodes wrap this in a try block that sends the
 * exception message back to the source, but the cease, accept and list nodes do not. The class
 * keeps no state of its own.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.TensuraJS;
import com.renravia.tensurajs.ftbteams.EnemySystem;
import com.renravia.tensurajs.ftbteams.TeamAllianceHandler;
import com.renravia.tensurajs.ftbteams.TeamMagiculeHandler;
import com.renravia.tensurajs.ftbteams.WarSystem;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import dev.ftb.mods.ftbteams.data.FTBTeamsCommands;
import dev.ftb.mods.ftbteams.data.Team;
import dev.ftb.mods.ftbteams.data.TeamArgument;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Targets FTB Teams' own command class, so the extra nodes are registered from inside the same
 * register call that builds the original tree.
 */
@Mixin(FTBTeamsCommands.class)
public class FTBTeamsCommandsMixin {

    /**
     * Runs at the end of register, after FTB Teams has added its own ftbteams tree. remap = false
     * keeps the method name as written, since register belongs to FTB Teams and not to the game.
     */
    @Inject(method = "register", at = @At("TAIL"), remap = false)
    private void addCustomCommands(CommandDispatcher<CommandSourceStack> dispatcher, CallbackInfo ci) {
        TensuraJS.LOGGER.info("FTBTeamsCommandsMixin: Registering custom FTBTeams commands");

        // Register commands under /ftbteams party
        TensuraJS.LOGGER.info("FTBTeamsCommandsMixin: Registering commands under /ftbteams party");

        // Registering a root named ftbteams again does not replace FTB Teams' tree. Brigadier
        // merges a node whose name already exists into the existing one, so party and its children
        // sit alongside the original subcommands.
        dispatcher.register(
                Commands.m_82127_("ftbteams")
                        .then(Commands.m_82127_("party")

                                // Alliance Commands
                                .then(Commands.m_82127_("allies")
                                        .then(Commands.m_82127_("team")
                                                .then(Commands.m_82129_("team", TeamArgument.create())
                                                        .executes(ctx -> {
                                                            // The argument lookup and the handler call share one
                                                            // try block, so a failure in either ends in the same
                                                            // Error reply and a 0 result instead of an exception
                                                            // reaching the dispatcher.
                                                            try {
                                                                // The name "team" must match the argument node
                                                                // declared just above; if it does not, the lookup
                                                                // throws and the catch reports it.
                                                                Team team = TeamArgument.get(ctx, "team");
                                                                boolean success = TeamAllianceHandler.allyTeam(ctx.getSource(), team);
                                                                // Brigadier takes the returned int as the command
                                                                // result: 1 when allyTeam reports success, 0 when it
                                                                // reports failure.
                                                                return success ? 1 : 0;
                                                            } catch (Exception e) {
                                                                // If the exception carries no message, the reply
                                                                // reads "Error: null".
                                                                ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                return 0;
                                                            }
                                                        })))
                                        .then(Commands.m_82127_("unteam")
                                                .then(Commands.m_82129_("team", TeamArgument.create())
                                                        .executes(ctx -> {
                                                            try {
                                                                Team team = TeamArgument.get(ctx, "team");
                                                                // Same shape as the team branch, but the parsed team
                                                                // goes to unallyTeam.
                                                                boolean success = TeamAllianceHandler.unallyTeam(ctx.getSource(), team);
                                                                return success ? 1 : 0;
                                                            } catch (Exception e) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                return 0;
                                                            }
                                                        })))
                                        .then(Commands.m_82127_("breakalliance")
                                                .executes(ctx -> {
                                                    try {
                                                        // breakalliance takes no argument, so breakAlliance
                                                        // receives only the source.
                                                        boolean success = TeamAllianceHandler.breakAlliance(ctx.getSource());
                                                        return success ? 1 : 0;
                                                    } catch (Exception e) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                        return 0;
                                                    }
                                                })))

                                // War Commands
                                .then(Commands.m_82127_("war")
                                        .then(Commands.m_82127_("declare")
                                                .then(Commands.m_82129_("team", TeamArgument.create())
                                                        .executes(ctx -> {
                                                            try {
                                                                Team target = TeamArgument.get(ctx, "team");
                                                                // declareWar receives the source and the target team
                                                                // only; the declaring side is not passed separately.
                                                                boolean success = WarSystem.declareWar(ctx.getSource(), target);
                                                                return success ? 1 : 0;
                                                            } catch (Exception e) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                return 0;
                                                            }
                                                        })))
                                        .then(Commands.m_82127_("cease")
                                                .executes(ctx -> {
                                                    // cease has no try block, so an exception thrown by
                                                    // ceaseWar goes to the dispatcher instead of
                                                    // producing the Error reply that the guarded nodes
                                                    // send.
                                                    boolean success = WarSystem.ceaseWar(ctx.getSource());
                                                    return success ? 1 : 0;
                                                }))
                                        .then(Commands.m_82127_("accept")
                                                .executes(ctx -> {
                                                    // accept also runs without a try block and takes no
                                                    // argument, so acceptWar gets only the source.
                                                    boolean success = WarSystem.acceptWar(ctx.getSource());
                                                    return success ? 1 : 0;
                                                }))
                                        .then(Commands.m_82127_("raid")
                                                .then(Commands.m_82129_("team", TeamArgument.create())
                                                        .executes(ctx -> {
                                                            try {
                                                                Team target = TeamArgument.get(ctx, "team");
                                                                // raid follows the declare pattern: a parsed target
                                                                // team plus the source, with any exception turned
                                                                // into an Error reply and 0.
                                                                boolean success = WarSystem.raid(ctx.getSource(), target);
                                                                return success ? 1 : 0;
                                                            } catch (Exception e) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                return 0;
                                                            }
                                                        }))))

                                // Enemy Commands
                                .then(Commands.m_82127_("enemies")
                                        .then(Commands.m_82127_("add")
                                                .then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
                                                        .executes(ctx -> {
                                                            try {
                                                                // Parse GameProfile to get UUID directly
                                                                Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "player");
                                                                // Only the first profile is used, and the rest are
                                                                // ignored if the player argument resolves to
                                                                // several. An empty collection would make next()
                                                                // throw, which the catch turns into an Error reply.
                                                                GameProfile profile = profiles.iterator().next();
                                                                // Only the UUID is passed on, so addEnemy works from
                                                                // the id and never from the typed name.
                                                                UUID targetPlayerId = profile.getId();

                                                                boolean success = EnemySystem.addEnemy(ctx.getSource(), targetPlayerId);
                                                                return success ? 1 : 0;
                                                            } catch (Exception e) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                return 0;
                                                            }
                                                        })))
                                        .then(Commands.m_82127_("remove")
                                                .then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
                                                        .executes(ctx -> {
                                                            try {
                                                                // Parse GameProfile to get UUID directly
                                                                Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "player");
                                                                GameProfile profile = profiles.iterator().next();
                                                                UUID targetPlayerId = profile.getId();

                                                                // Mirrors the add branch: it takes the first
                                                                // profile's UUID and passes it to removeEnemy.
                                                                boolean success = EnemySystem.removeEnemy(ctx.getSource(), targetPlayerId);
                                                                return success ? 1 : 0;
                                                            } catch (Exception e) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                return 0;
                                                            }
                                                        })))
                                        .then(Commands.m_82127_("list")
                                                .executes(ctx -> {
                                                    // list has no try block either, so exceptions from
                                                    // listEnemies reach the dispatcher directly.
                                                    boolean success = EnemySystem.listEnemies(ctx.getSource());
                                                    return success ? 1 : 0;
                                                }))

                                        // Team Enemy Commands
                                        .then(Commands.m_82127_("team")
                                                .then(Commands.m_82127_("add")
                                                        .then(Commands.m_82129_("team", TeamArgument.create())
                                                                .executes(ctx -> {
                                                                    try {
                                                                        Team target = TeamArgument.get(ctx, "team");
                                                                        // The third argument selects the operation. It is
                                                                        // true in this add branch and false in the remove
                                                                        // branch below, and both go through the same
                                                                        // setTeamEnemy method.
                                                                        boolean success = EnemySystem.setTeamEnemy(ctx.getSource(), target, true);
                                                                        return success ? 1 : 0;
                                                                    } catch (Exception e) {
                                                                        ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                        return 0;
                                                                    }
                                                                })))
                                                .then(Commands.m_82127_("remove")
                                                        .then(Commands.m_82129_("team", TeamArgument.create())
                                                                .executes(ctx -> {
                                                                    try {
                                                                        Team target = TeamArgument.get(ctx, "team");
                                                                        // false marks removal of the team from the enemy set
                                                                        // handled by setTeamEnemy.
                                                                        boolean success = EnemySystem.setTeamEnemy(ctx.getSource(), target, false);
                                                                        return success ? 1 : 0;
                                                                    } catch (Exception e) {
                                                                        ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                        return 0;
                                                                    }
                                                                })))))

                                // Magicule Commands
                                .then(Commands.m_82127_("magicule")
                                        .then(Commands.m_82127_("deposit")
                                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0))
                                                        .executes(ctx -> {
                                                            try {
                                                                // The argument was declared with a minimum of 0, so
                                                                // parsing rejects negative values before this lambda
                                                                // runs. For example, 2.5 arrives as 2.5, -1 never
                                                                // reaches it, and 0 is accepted.
                                                                double amount = DoubleArgumentType.getDouble(ctx, "amount");

                                                                // The deposit node hands the parsed amount to
                                                                // donateMagicule together with the source.
                                                                boolean success = TeamMagiculeHandler.donateMagicule(ctx.getSource(), amount);
                                                                return success ? 1 : 0;
                                                            } catch (Exception e) {
                                                                ctx.getSource().m_81352_(Component.m_237113_("Error: " + e.getMessage()));
                                                                return 0;
                                                            }
                                                        })))))
        );
        // Reached only if the register call above returned without throwing.
        TensuraJS.LOGGER.info("FTBTeamsCommandsMixin: Custom commands registered successfully");
    }
}
