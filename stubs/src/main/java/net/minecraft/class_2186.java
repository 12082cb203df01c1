// Stand-in for Minecraft's EntityArgumentType (class_2186), player forms only: parses a player name, UUID or selector
// (@s @p @a @r; a [...] part is skipped; @e is refused) and resolves it against the server's players at execution.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.server.MinecraftServer;

public class class_2186 implements ArgumentType<class_2186.Selector> {
    private final boolean single;
    private final boolean playersOnly;

    private class_2186(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    /** player() */
    public static class_2186 method_9305() { return new class_2186(true, true); }
    /** players() */
    public static class_2186 method_9308() { return new class_2186(false, true); }

    /** A parsed target: "@x" for a selector, otherwise a name or UUID. */
    public record Selector(String token, boolean single, boolean playersOnly) {
        public List<class_1297> resolve(class_2168 source) {
            MinecraftServer server = source.getServer();
            List<class_1297> out = new ArrayList<>();
            List<class_3222> players = server == null ? List.of() : server.method_3760().method_14571();
            switch (token) {
                case "@s" -> { if (source.method_9228() != null) out.add(source.method_9228()); }
                case "@a" -> out.addAll(players);
                case "@r" -> { if (!players.isEmpty()) out.add(players.get(ThreadLocalRandom.current().nextInt(players.size()))); }
                case "@p" -> {
                    class_3222 nearest = null;
                    double best = Double.MAX_VALUE;
                    for (class_3222 p : players) {
                        double d = p.method_19538().method_1025(source.getPosition());
                        if (d < best) { best = d; nearest = p; }
                    }
                    if (nearest != null) out.add(nearest);
                }
                default -> {
                    UUID uuid = parseUuid(token);
                    for (class_3222 p : players) {
                        if (uuid != null ? p.method_5667().equals(uuid) : p.method_5477().getString().equalsIgnoreCase(token)) out.add(p);
                    }
                }
            }
            return out;
        }
    }

    private static UUID parseUuid(String s) {
        try { return s.length() == 36 ? UUID.fromString(s) : null; } catch (IllegalArgumentException e) { return null; }
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String token;
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead() || "pears".indexOf(reader.peek()) < 0) {
                throw CommandSyntaxException.at(reader, "Unknown selector type '@" + (reader.canRead() ? reader.peek() : "") + "'");
            }
            token = "@" + reader.read();
            // Whatever sits between the brackets is skipped without being read, so options such as
            // limit, distance or name never narrow the result here, unlike Minecraft, which parses
            // and applies them.
            if (reader.canRead() && reader.peek() == '[') {
                while (reader.canRead() && reader.peek() != ']') reader.skip();
                if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected end of options");
                reader.skip();
            }
        } else {
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            token = reader.getString().substring(start, reader.getCursor());
            // Any name up to 36 characters passes here, while Minecraft refuses a token that is
            // not a UUID once it is longer than 16 characters.
            if (token.isEmpty() || token.length() > 36) { reader.setCursor(start); throw CommandSyntaxException.at(reader, "Invalid name or UUID"); }
        }
        // Because bracket options are ignored, @a[limit=1] is still refused for a single target
        // here, while Minecraft accepts it.
        if (single && (token.equals("@a") || token.equals("@e"))) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, playersOnly ? "Only one player is allowed, but the provided selector allows more than one"
                    : "Only one entity is allowed, but the provided selector allows more than one");
        }
        if (playersOnly && token.equals("@e")) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Only players may be affected by this command, but the provided selector includes entities");
        }
        return new Selector(token, single, playersOnly);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(List.of("@a", "@p", "@r", "@s"));
        if (context.getSource() instanceof class_2168 source && source.getServer() != null) {
            for (class_3222 p : source.getServer().method_3760().method_14571()) names.add(p.method_5477().getString());
        }
        return class_2172.method_9265(names, builder);
    }

    /** getPlayers: the players the argument names; none found is an error. */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : context.getArgument(name, Selector.class).resolve(context.getSource())) if (e instanceof class_3222 p) players.add(p);
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    /** getPlayer: exactly one player. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        Collection<class_3222> players = method_9312(context, name);
        if (players.size() > 1) throw new CommandSyntaxException("Only one player is allowed, but the provided selector allows more than one");
        return players.iterator().next();
    }
}
