// Stand-in for FTB Teams' TeamArgument (outside code): a team of the running server, by its name or id.
package dev.ftb.mods.ftbteams.data;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;

import net.minecraft.commands.CommandSourceStack;

public class TeamArgument implements ArgumentType<String> {
    public static TeamArgument create() {
        return new TeamArgument();
    }

    public static Team get(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String team = context.getArgument(name, String.class);
        for (Team candidate : FTBTeamsAPI.getManager().getTeams()) {
            if (candidate.getDisplayName().equals(team) || candidate.getId().toString().equals(team)) {
                return candidate;
            }
        }
        throw CommandSyntaxException.error("Unknown team", new StringReader(team));
    }

    /**
     * Without a listSuggestions override, this stub offers no tab completions, while FTB Teams'
     * own team argument suggests team names.
     */
    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return reader.readUnquotedString();
    }
}
