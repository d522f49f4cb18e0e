// Stand-in for Brigadier (com.mojang:brigadier), not served here: only what Reporty and the stand-in server use.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    // Walks the tree word by word, through the first child the source may use and the input fits, then runs the command
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root && reader.read() != ' ') {
                throw error("Expected whitespace to end one argument, but found trailing data", reader);
            }
            node = child(node, reader, context);
        }
        if (node.command == null) {
            throw error("Unknown or incomplete command", reader);
        }
        return node.command.run(context);
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        int start = reader.cursor;
        String message = "Unknown or incomplete command";
        // The first child that the source may use and that parses is kept, with no backtracking;
        // Brigadier parses each fitting child and keeps the best result.
        for (ArgumentBuilder<S, ?> child : node.children) {
            try {
                if (child.requirement.test(context.getSource()) && child.parse(reader, context)) {
                    return child;
                }
            } catch (CommandSyntaxException e) {
                message = e.getMessage();
            }
            reader.cursor = start;
        }
        throw error(message, reader);
    }

    private static CommandSyntaxException error(String message, StringReader reader) {
        return new CommandSyntaxException(message + " at position " + reader.cursor + ": " + reader.string.substring(0, reader.cursor) + "<--[HERE]");
    }
}
