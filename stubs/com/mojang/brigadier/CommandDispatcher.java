// Stand-in for Brigadier's CommandDispatcher (host stand-in, not the real game).
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

/**
 * The command tree. A line is read word by word (one space between words) down the tree, as
 * Brigadier does: a literal that equals the next word is the only way on, else every argument
 * child is tried in the order it was added, and the first reading that uses the whole line wins.
 * Nodes whose requirement the source fails are as if absent. Errors use Minecraft's wording.
 */
public class CommandDispatcher<S> {
    private static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line and runs the command it reaches, returning the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, Map.of(), List.of(), null);
        if (parse.reader.canRead()) {
            if (parse.errors.size() == 1) {
                throw parse.errors.get(0);
            }
            throw new CommandSyntaxException(parse.nodes.isEmpty() ? UNKNOWN_COMMAND : "Incorrect argument for command",
                    parse.reader);
        }
        if (parse.command == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, parse.reader);
        }
        return parse.command.run(new CommandContext<>(source, parse.arguments));
    }

    /**
     * Host: the completions for the last word of the line (empty after a trailing space), as the
     * chat box asks for them with the cursor at the end.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, Map.of(), List.of(), null);
        CommandNode<S> parent = root;
        int start = 0;
        if (!parse.nodes.isEmpty()) {
            ParsedNode<S> last = parse.nodes.get(parse.nodes.size() - 1);
            if (last.end < input.length()) {
                parent = last.node;
                start = last.end + 1;
            } else {
                parent = parse.nodes.size() > 1 ? parse.nodes.get(parse.nodes.size() - 2).node : root;
                start = last.start;
            }
        }
        CommandContext<S> context = new CommandContext<>(source, parse.arguments);
        List<Suggestion> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (child.canUse(source)) {
                try {
                    all.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                } catch (CommandSyntaxException ignored) {
                    // a provider that fails suggests nothing
                }
            }
        }
        return CompletableFuture.completedFuture(Suggestions.create(all));
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source, Map<String, Object> argumentsSoFar,
                                List<ParsedNode<S>> nodesSoFar, Command<S> commandSoFar) {
        List<CommandSyntaxException> errors = new ArrayList<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader reader = new StringReader(original);
            Map<String, Object> arguments = new LinkedHashMap<>(argumentsSoFar);
            try {
                try {
                    child.parse(reader, arguments);
                } catch (RuntimeException e) {
                    throw new CommandSyntaxException("Could not parse command: " + e.getMessage(), reader);
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            List<ParsedNode<S>> nodes = new ArrayList<>(nodesSoFar);
            nodes.add(new ParsedNode<>(child, original.getCursor(), reader.getCursor()));
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, arguments, nodes, child.getCommand()));
            } else {
                potentials.add(new Parse<>(arguments, nodes, child.getCommand(), reader, List.of()));
            }
        }
        if (!potentials.isEmpty()) {
            // Stable: among equally good readings the child added first wins.
            potentials.sort(Comparator.comparing((Parse<S> p) -> p.reader.canRead())
                    .thenComparing(p -> !p.errors.isEmpty()));
            return potentials.get(0);
        }
        return new Parse<>(argumentsSoFar, nodesSoFar, commandSoFar, original, errors);
    }

    private record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    /** How far a reading of the line got: its arguments, nodes, command, reader and the errors where it stopped. */
    private record Parse<S>(Map<String, Object> arguments, List<ParsedNode<S>> nodes, Command<S> command,
                            StringReader reader, List<CommandSyntaxException> errors) {
    }
}
