// Stand-in for Brigadier's CommandDispatcher: a small working dispatcher for literal and word-argument nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        // Each argument here takes exactly one space-separated token, while a Brigadier argument
        // type reads as much input as it accepts, so a quoted or greedy string there may span
        // spaces.
        String[] tokens = input.split(" ", -1);
        CommandNode<S> node = root;
        for (int i = 0; i < tokens.length; i++) {
            node = step(node, tokens[i], source, arguments);
            if (node == null) {
                throw new CommandSyntaxException((i == 0 ? "Unknown command: " : "Incorrect argument for command: ") + input);
            }
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        for (String token : start == 0 ? new String[0] : input.substring(0, start - 1).split(" ", -1)) {
            node = step(node, token, source, arguments);
            if (node == null) {
                return CompletableFuture.completedFuture(new Suggestions(List.of()));
            }
        }
        CommandContext<S> context = new CommandContext<>(source, arguments);
        Set<String> texts = new LinkedHashSet<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.isLiteral()) {
                if (child.getName().toLowerCase(Locale.ROOT).startsWith(partial)) {
                    texts.add(child.getName());
                }
            } else if (child.getSuggestionsProvider() != null) {
                try {
                    Suggestions found = child.getSuggestionsProvider()
                            .getSuggestions(context, new SuggestionsBuilder(input, start)).join();
                    for (Suggestion suggestion : found.getList()) {
                        texts.add(suggestion.getText());
                    }
                } catch (CommandSyntaxException | CompletionException e) {
                    // a failing provider just contributes no suggestions
                }
            }
        }
        List<Suggestion> result = new ArrayList<>();
        for (String text : texts) {
            result.add(new Suggestion(text));
        }
        return CompletableFuture.completedFuture(new Suggestions(result));
    }

    // Finds the usable child matching one token (literals first, then arguments); parsed values go into arguments.
    private CommandNode<S> step(CommandNode<S> node, String token, S source, Map<String, Object> arguments) {
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(token) && child.canUse(source)) {
                return child;
            }
        }
        // The first argument child that parses the token is taken with no backtracking; Brigadier
        // parses the rest of the input under each candidate and keeps the best.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral() && child.canUse(source)) {
                try {
                    arguments.put(child.getName(), child.getType().parse(token));
                    return child;
                } catch (CommandSyntaxException e) {
                    // try the next argument child
                }
            }
        }
        return null;
    }
}
