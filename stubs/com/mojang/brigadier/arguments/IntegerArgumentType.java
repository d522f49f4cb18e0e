// Stand-in for Brigadier (com.mojang:brigadier), not served here: only what Reporty and the stand-in server use.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    public static IntegerArgumentType integer() {
        return new IntegerArgumentType();
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        // Reads the word up to a space; Brigadier reads only digits, '-' and '.'.
        String value = reader.readUnquotedString();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException(value.isEmpty() ? "Expected integer" : "Invalid integer '" + value + "'");
        }
    }
}
