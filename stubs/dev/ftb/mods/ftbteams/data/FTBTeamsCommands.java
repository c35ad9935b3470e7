// Stand-in for FTB Teams' FTBTeamsCommands (outside code): where FTB Teams registers its commands. The stand-in's teams
// are changed by code, so it registers none, and nothing calls it.
package dev.ftb.mods.ftbteams.data;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;

public class FTBTeamsCommands {
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
    }
}
