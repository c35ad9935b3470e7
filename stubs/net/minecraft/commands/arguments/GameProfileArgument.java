// Stand-in for Minecraft's GameProfileArgument (host): the profile of an online player, by name.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.util.Collection;
import java.util.List;

public class GameProfileArgument implements ArgumentType<String> {
    /** gameProfile */
    public static GameProfileArgument m_94584_() {
        return new GameProfileArgument();
    }

    /** getGameProfiles */
    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String player = context.getArgument(name, String.class);
        ServerPlayer online = context.getSource().m_81377_().m_6846_().m_11255_(player);
        if (online == null) {
            throw CommandSyntaxException.error("Unknown player", new StringReader(player));
        }
        return List.of(online.m_36316_());
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return reader.readUnquotedString();
    }
}
