// Stand-in for Brigadier's StringArgumentType: a single-word string argument (letters, digits, _ - . +).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        // Empty tokens and bad characters throw here; Brigadier's word reader just stops there and
        // returns what it read.
        if (token.isEmpty()) {
            throw new CommandSyntaxException("Expected a word");
        }
        for (char c : token.toCharArray()) {
            boolean allowed = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || c == '_' || c == '-' || c == '.' || c == '+';
            if (!allowed) {
                throw new CommandSyntaxException("Invalid character '" + c + "' in word: " + token);
            }
        }
        return token;
    }
}
