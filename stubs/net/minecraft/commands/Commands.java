// Stand-in for Minecraft's Commands (host): the server's command dispatcher, with the game's kill, give, clear, summon
// and gamerule commands; runs a command line for a source.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.registries.ForgeRegistries;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * /kill [player], /give <player> <item> [count], /clear [player], /summon <entity> and /gamerule <rule> [value], at
     * permission level 2.
     */
    @SuppressWarnings("unchecked")
    public Commands() {
        // With no target the source must be a player here; Minecraft's /kill accepts any entity as
        // the source.
        dispatcher.register(m_82127_("kill").requires(source -> source.m_6761_(2))
                .executes(context -> kill(context.getSource(), context.getSource().m_81375_()))
                .then(m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> kill(context.getSource(), EntityArgument.m_91474_(context, "target")))));
        dispatcher.register(m_82127_("give").requires(source -> source.m_6761_(2))
                .then(m_82129_("target", EntityArgument.m_91466_())
                        .then(m_82129_("item", ResourceLocationArgument.m_106984_())
                                .executes(context -> give(context.getSource(), EntityArgument.m_91474_(context, "target"),
                                        ResourceLocationArgument.m_107011_(context, "item"), 1))
                                .then(m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context.getSource(),
                                                EntityArgument.m_91474_(context, "target"),
                                                ResourceLocationArgument.m_107011_(context, "item"),
                                                IntegerArgumentType.getInteger(context, "count")))))));
        // Only targets are taken; Minecraft's /clear also accepts an item and a maximum count.
        dispatcher.register(m_82127_("clear").requires(source -> source.m_6761_(2))
                .executes(context -> clear(context.getSource(), context.getSource().m_81375_()))
                .then(m_82129_("targets", EntityArgument.m_91466_())
                        .executes(context -> clear(context.getSource(), EntityArgument.m_91474_(context, "targets")))));
        dispatcher.register(m_82127_("summon").requires(source -> source.m_6761_(2))
                .then(m_82129_("entity", ResourceLocationArgument.m_106984_())
                        .executes(context -> summon(context.getSource(),
                                ResourceLocationArgument.m_107011_(context, "entity")))));
        // Every rule registered so far, mods' rules included; all of them here are true or false.
        LiteralArgumentBuilder<CommandSourceStack> gamerule = m_82127_("gamerule").requires(source -> source.m_6761_(2));
        for (GameRules.Key<?> rule : new GameRules().getRules().keySet()) {
            GameRules.Key<GameRules.BooleanValue> key = (GameRules.Key<GameRules.BooleanValue>) rule;
            gamerule.then(m_82127_(key.m_46328_())
                    .executes(context -> gamerule(context.getSource(), key, null))
                    .then(m_82129_("value", BoolArgumentType.bool())
                            .executes(context -> gamerule(context.getSource(), key, BoolArgumentType.getBool(context, "value")))));
        }
        dispatcher.register(gamerule);
    }

    /** A new entity of the type in the source's level. */
    private static int summon(CommandSourceStack source, ResourceLocation id) throws CommandSyntaxException {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity entity = type == null ? null : type.m_20615_(source.m_81372_());
        if (entity == null) {
            throw new CommandSyntaxException(new LiteralMessage("Unable to summon entity"));
        }
        // The entity keeps the position it was created with; Minecraft's /summon places it at the
        // source's position or a given one, and also takes NBT.
        source.m_81372_().addFreshEntity(entity);
        source.m_81354_(Component.m_237113_("Summoned new " + entity.m_7755_().getString()), true);
        return 1;
    }

    /** Tells the rule's value in the source's world, after setting it when a value is given. */
    private static int gamerule(CommandSourceStack source, GameRules.Key<GameRules.BooleanValue> key, Boolean value) {
        GameRules.BooleanValue rule = source.m_81377_().m_129900_().m_46170_(key);
        if (value == null) {
            source.m_81354_(Component.m_237113_("Gamerule " + key + " is currently set to: " + rule.m_46223_()), false);
        } else {
            rule.m_46246_(value, source.m_81377_());
            source.m_81354_(Component.m_237113_("Gamerule " + key + " is now set to: " + value), true);
        }
        return 1;
    }

    private static int kill(CommandSourceStack source, ServerPlayer target) {
        source.m_81354_(Component.m_237113_("Killed " + target.m_5446_().getString()), true);
        target.m_6074_();
        return 1;
    }

    /** The count goes in stacks of the item's maximum stack size, as the game gives it. */
    private static int give(CommandSourceStack source, ServerPlayer target, ResourceLocation id, int count)
            throws CommandSyntaxException {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == Items.f_41852_) {
            throw new CommandSyntaxException(new LiteralMessage("Unknown item '" + id + "'"));
        }
        // Minecraft refuses a count above 100 stacks of the item; this stub has no such limit.
        for (int left = count; left > 0; left -= item.m_41459_()) {
            ItemStack stack = new ItemStack(item, Math.min(left, item.m_41459_()));
            if (!target.m_150109_().m_36054_(stack)) {
                target.m_36176_(stack, false);
            }
        }
        source.m_81354_(Component.m_237113_("Gave " + count + " [" + item + "] to " + target.m_5446_().getString()), true);
        return count;
    }

    /** Empties the player's inventory (Inventory.clearContent) and tells how many items went. */
    private static int clear(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        int before = itemCount(target.m_150109_());
        target.m_150109_().m_6211_();
        int removed = before - itemCount(target.m_150109_());
        String name = target.m_5446_().getString();
        if (removed == 0) {
            throw new CommandSyntaxException(new LiteralMessage("No items were found on player " + name));
        }
        source.m_81354_(Component.m_237113_("Removed " + removed + " item(s) from player " + name), true);
        return removed;
    }

    private static int itemCount(Inventory inventory) {
        int count = 0;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            count += inventory.m_8020_(slot).m_41613_();
        }
        return count;
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<CommandSourceStack> m_82094_() {
        return dispatcher;
    }

    /** performPrefixedCommand: runs the line (a leading / is dropped); errors go back to the source, as in game. */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
