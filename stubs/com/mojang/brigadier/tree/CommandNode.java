// Stand-in for Brigadier's CommandNode (host stand-in, not the real game).
package com.mojang.brigadier.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/**
 * One node of the command tree: a literal word (type null) or a typed argument, with its
 * requirement, the command it runs (may be null) and its children in the order they were added.
 * The real Brigadier has a subclass for each kind; one class is enough here.
 */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private Command<S> command;
    private final SuggestionProvider<S> customSuggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
                       SuggestionProvider<S> customSuggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.customSuggestions = customSuggestions;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** A child of the same name is merged: the new command wins and the grandchildren are added. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> child = children.get(node.name);
        if (child == null) {
            children.put(node.name, node);
            return;
        }
        if (node.command != null) {
            child.command = node.command;
        }
        node.getChildren().forEach(child::addChild);
    }

    /** A literal child that equals the next word, alone; else every argument child. */
    public Collection<CommandNode<S>> getRelevantNodes(StringReader input) {
        String remaining = input.getRemaining();
        int space = remaining.indexOf(' ');
        CommandNode<S> literal = children.get(space < 0 ? remaining : remaining.substring(0, space));
        if (literal != null && literal.type == null) {
            return List.of(literal);
        }
        return children.values().stream().filter(child -> child.type != null).toList();
    }

    /** Reads this node from the reader; an argument's value goes into arguments under its name. */
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (type != null) {
            arguments.put(name, type.parse(reader));
            return;
        }
        int end = reader.getCursor() + name.length();
        String line = reader.getString();
        if (!line.startsWith(name, reader.getCursor()) || end < line.length() && line.charAt(end) != ' ') {
            throw new CommandSyntaxException("Expected literal " + name, reader);
        }
        reader.setCursor(end);
    }

    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder)
            throws CommandSyntaxException {
        if (type == null) {
            if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(name);
            }
            return builder.buildFuture();
        }
        return customSuggestions != null
                ? customSuggestions.getSuggestions(context, builder)
                : type.listSuggestions(context, builder);
    }
}
