// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses and executes typed lines, lists suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }
    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }
    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    /**
     * Runs only the one command found and returns its value, where Brigadier also follows redirect
     * forks, adds up their results and reports them to a result consumer.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().get(0);
            throw CommandSyntaxException.at(reader, context.hasNodes() ? BuiltInExceptions.UNKNOWN_ARGUMENT : BuiltInExceptions.UNKNOWN_COMMAND);
        }
        if (context.getCommand() == null) throw CommandSyntaxException.at(reader, BuiltInExceptions.UNKNOWN_COMMAND);
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, command.getString()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> contextSoFar) {
        S source = contextSoFar.getSource();
        List<CommandSyntaxException> errors = new ArrayList<>();
        ParseResults<S> best = null;
        int cursor = original.getCursor();
        for (CommandNode<S> child : relevantNodes(node, original)) {
            if (!child.canUse(source)) continue;
            CommandContext<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') throw CommandSyntaxException.at(reader, BuiltInExceptions.EXPECTED_SEPARATOR);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                reader.setCursor(cursor);
                continue;
            }
            context.setCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                // A redirect here keeps parsing in the same context and needs two more characters
                // like any other node, where Brigadier parses a redirect into a child context and
                // needs just one.
                result = parseNodes(child.getRedirect() != null ? child.getRedirect() : child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, List.of());
            }
            if (best == null || better(result, best)) best = result;
        }
        return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
    }

    private static boolean better(ParseResults<?> a, ParseResults<?> b) {
        if (a.getReader().canRead() != b.getReader().canRead()) return !a.getReader().canRead();
        return a.getExceptions().isEmpty() && !b.getExceptions().isEmpty();
    }

    private List<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(space < 0 ? rest : rest.substring(0, space));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) arguments.add(child);
        return arguments;
    }

    /** Completions for the word being typed at the end of the parsed line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = parse.getReader().getString();
        List<CommandNode<S>> nodes = context.getNodes();
        int n = nodes.size();
        boolean lastWordOpen = n > 0 && context.lastEnd() >= input.length();
        if (lastWordOpen) n--;
        CommandNode<S> parent = n == 0 ? root : nodes.get(n - 1);
        if (parent.getRedirect() != null) parent = parent.getRedirect();
        int start = lastWordOpen ? context.lastStart() : n == 0 ? 0 : Math.min(input.length(), context.lastEnd() + 1);
        if (input.indexOf(' ', start) >= 0) return Suggestions.empty();
        // Texts keep child order and duplicates and are plain strings, where Brigadier merges
        // suggestions into a sorted list without duplicates.
        List<String> texts = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                texts.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().texts());
            } catch (CommandSyntaxException | RuntimeException ignored) {
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(start, texts));
    }
}
