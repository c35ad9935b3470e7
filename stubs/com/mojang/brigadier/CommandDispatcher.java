// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses a line against it and runs the command found.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike Brigadier, which gathers every parse and keeps the best one, and which tries only a
 * literal child matching the next word when there is one, this stub tries children in the order
 * they were added and takes the first path ending on a command; it also has no redirects, forks or
 * result consumers.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> node = parse(root, reader, source, arguments);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }

    /**
     * Walks the tree depth first: a child is tried when the source may use it and it reads its part
     * up to a space or the end; the first path that ends on a node with a command wins.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                return node;
            }
            throw CommandSyntaxException.error("Unknown or incomplete command", reader);
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw CommandSyntaxException.error("Expected whitespace to end one argument, but found trailing data", reader);
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> attempt = new LinkedHashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.error("Expected whitespace to end one argument, but found trailing data", reader);
                }
                if (!(child instanceof LiteralCommandNode)) {
                    attempt.put(child.getName(), value);
                }
                CommandNode<S> found = parse(child, reader, source, attempt);
                arguments.clear();
                arguments.putAll(attempt);
                return found;
            } catch (CommandSyntaxException e) {
                if (failure == null || e.getCursor() > failure.getCursor()) {
                    failure = e;
                }
            }
        }
        reader.setCursor(start);
        throw failure != null ? failure : CommandSyntaxException.error("Unknown or incomplete command", reader);
    }
}
