// Stand-in for Minecraft's ResourceLocationArgument (host): a namespace:path id.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ResourceLocationException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** id */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** getId */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads up to the next space, while Minecraft stops at the first character an id may not
        // hold, so a trailing ] joins the id here.
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String id = reader.getString().substring(start, reader.getCursor());
        try {
            return new ResourceLocation(id);
        } catch (ResourceLocationException e) {
            reader.setCursor(start);
            throw CommandSyntaxException.error("Invalid ID", reader);
        }
    }
}
