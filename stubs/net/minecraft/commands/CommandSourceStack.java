// Stand-in for Minecraft's CommandSourceStack (host): who runs a command, at which permission level; feedback goes back to them.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final boolean silent;

    public CommandSourceStack(Entity entity, int permissionLevel, String textName, ServerLevel level, MinecraftServer server) {
        this(entity, permissionLevel, textName, level, server, false);
    }

    private CommandSourceStack(Entity entity, int permissionLevel, String textName, ServerLevel level, MinecraftServer server, boolean silent) {
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.level = level;
        this.server = server;
        this.silent = silent;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getEntity */
    public Entity m_81373_() {
        return entity;
    }

    /** getTextName */
    public String m_81357_() {
        return textName;
    }

    /** getPlayer: null when the source is no player. */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
    }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(entity, permissionLevel, textName, level, server, true);
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int permissionLevel) {
        return new CommandSourceStack(entity, permissionLevel, textName, level, server, silent);
    }

    private void tell(Component message) {
        if (silent) {
            return;
        }
        if (entity != null) {
            entity.m_213846_(message);
        } else {
            server.print("[" + textName + "] " + message.getString());
        }
    }

    /** sendSuccess */
    public void m_81354_(Component message, boolean broadcastToOps) {
        // Ignores broadcastToOps; Minecraft also sends the message to other operators and the
        // server log when it is set.
        tell(message);
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Sends the message as it is; Minecraft colours failures red.
        tell(message);
    }
}
