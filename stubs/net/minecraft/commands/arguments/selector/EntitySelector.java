// Stand-in for Minecraft's EntitySelector (host): a player name, or @s / @p, resolved against the source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String target;

    public EntitySelector(String target) {
        this.target = target;
    }

    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player;
        // @p is the source's own player here, while Minecraft picks the player nearest the
        // source's position.
        if (target.equals("@s") || target.equals("@p")) {
            player = source.m_230896_();
        } else {
            player = source.m_81377_().m_6846_().m_11255_(target);
        }
        if (player == null) {
            throw new CommandSyntaxException(new LiteralMessage("No player was found"));
        }
        return player;
    }
}
