// Stand-in for Minecraft's GameProfileArgument (host): the profile of a player by name: the online player's, else the
// one an offline-mode server gives the name (whose id it derives from the name), as for players the licence keeps out.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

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
            return List.of(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(StandardCharsets.UTF_8)), player));
        }
        return List.of(online.m_36316_());
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return reader.readUnquotedString();
    }
}
