// Stand-in for Brigadier (com.mojang:brigadier), not served here: only what Reporty and the stand-in server use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    // One word, or a "quoted string"
    public static StringArgumentType string() {
        return new StringArgumentType(false);
    }

    // The rest of the line
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.cursor;
        if (greedy) {
            reader.cursor = reader.string.length();
            return reader.string.substring(start);
        }
        if (reader.string.charAt(start) != '"') {
            return reader.readUnquotedString();
        }
        // Only double quotes are taken, with no backslash escapes, unlike Brigadier, which also
        // accepts single quotes and escapes.
        int end = reader.string.indexOf('"', start + 1);
        if (end < 0) {
            throw new CommandSyntaxException("Unclosed quoted string");
        }
        reader.cursor = end + 1;
        return reader.string.substring(start + 1, end);
    }
}
