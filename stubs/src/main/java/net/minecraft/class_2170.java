// Stand-in for Minecraft's CommandManager (class_2170): owns the server's command dispatcher (the vanilla operator
// commands /attribute, /summon, /tp, /effect give and /gamerule, then Fabric's CommandRegistrationCallback, when
// created), runs typed lines and reports failures to the source as error messages, and keeps the operator levels of
// players.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.server.MinecraftServer;

public class class_2170 {
    /** RegistrationEnvironment */
    public enum class_5364 { ALL, DEDICATED, INTEGRATED }

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /**
     * The game keeps operators in its player manager's operator list, not in the command manager;
     * here a player missing from this map has level 0.
     */
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();
    private final MinecraftServer server;

    public class_2170(MinecraftServer server) { this(server, class_5364.INTEGRATED); }

    /**
     * Registers only the five commands built below, where the game's constructor registers its
     * whole command set.
     */
    public class_2170(MinecraftServer server, class_5364 environment) {
        this.server = server;
        registerVanillaCommands();
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), environment);
    }

    public MinecraftServer getServer() { return server; }

    /** The vanilla operator commands: attribute <player> <id> get | base get | base set <value>; summon <entity id>
     *  [x y z]; tp [targets] <x> <y> <z>; effect give <targets> <effect> [seconds] [amplifier]; gamerule <rule> [value]. */
    private void registerVanillaCommands() {
        ArgumentType<String> id = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) reader.skip();
            return reader.getString().substring(start, reader.getCursor());
        };
        // Unlike the game's /attribute, the target must be a player rather than any living entity,
        // there is no scale argument or modifier subcommand, and replies are plain text, not
        // translatable messages.
        dispatcher.register(method_9247("attribute").requires(s -> s.method_9259(2))
                .then(method_9244("target", class_2186.method_9305())
                        .then(method_9244("attribute", id)
                                .then(method_9247("get").executes(c -> attributeValue(c, false)))
                                .then(method_9247("base")
                                        .then(method_9247("get").executes(c -> attributeValue(c, true)))
                                        .then(method_9247("set").then(method_9244("value", DoubleArgumentType.doubleArg()).executes(c -> {
                                            double value = DoubleArgumentType.getDouble(c, "value");
                                            attributeInstance(c).method_6192(value);
                                            String target = class_2186.method_9315(c, "target").method_5477().getString();
                                            c.getSource().method_9226(() -> class_2561.method_43470("Set base value for attribute "
                                                    + c.getArgument("attribute", String.class) + " for entity " + target + " to " + value), false);
                                            return 1;
                                        })))))));
        dispatcher.register(method_9247("summon").requires(s -> s.method_9259(2))
                .then(method_9244("entity", id).executes(c -> summon(c, c.getSource().getPosition()))
                        .then(method_9244("x", COORDINATE).then(method_9244("y", COORDINATE)
                                .then(method_9244("z", COORDINATE).executes(c -> summon(c, position(c))))))));
        // Only position forms: the game's /tp also goes to an entity and takes rotations, its
        // bare-position form runs for any entity source where this one needs a player, and its
        // targets may be any entities.
        dispatcher.register(method_9247("tp").requires(s -> s.method_9259(2))
                .then(method_9244("x", COORDINATE).then(method_9244("y", COORDINATE)
                        .then(method_9244("z", COORDINATE).executes(c -> teleport(c, List.of(c.getSource().method_9207()))))))
                .then(method_9244("targets", class_2186.method_9308())
                        .then(method_9244("x", COORDINATE).then(method_9244("y", COORDINATE)
                                .then(method_9244("z", COORDINATE).executes(c -> teleport(c, class_2186.method_9312(c, "targets"))))))));
        // Targets players only, where the game's /effect give accepts any entities and also has
        // hide-particles and infinite duration options and an effect clear subcommand.
        dispatcher.register(method_9247("effect").requires(s -> s.method_9259(2))
                .then(method_9247("give").then(method_9244("targets", class_2186.method_9308()).then(method_9244("effect", id)
                        .executes(c -> giveEffect(c, 30, 0))
                        .then(method_9244("seconds", IntegerArgumentType.integer(1, 1000000))
                                .executes(c -> giveEffect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                .then(method_9244("amplifier", IntegerArgumentType.integer(0, 255))
                                        .executes(c -> giveEffect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier")))))))));
        LiteralArgumentBuilder<class_2168> gamerule = method_9247("gamerule").requires(s -> s.method_9259(2));
        for (class_1928.class_4313<?> key : class_1928.keys()) {
            String name = key.getName();
            // Returns 1 for query and set, where the game returns the rule's command result (1 or
            // 0 for a boolean, the number for an integer).
            gamerule.then(method_9247(name).executes(c -> {
                        String value = server.getGameRules().getValue(name);
                        c.getSource().method_9226(() -> class_2561.method_43469("commands.gamerule.query", name, value), false);
                        return 1;
                    })
                    .then(method_9244("value", id).executes(c -> {
                        String value = c.getArgument("value", String.class);
                        if (!server.getGameRules().setValue(name, value, server)) throw new CommandSyntaxException("Invalid value for game rule " + name + ": " + value);
                        c.getSource().method_9226(() -> class_2561.method_43469("commands.gamerule.set", name, value), true);
                        return 1;
                    })));
        }
        dispatcher.register(gamerule);
    }

    /** A coordinate as typed: a number, or ~ / ~<offset> from the position of the command's source. */
    private record Coordinate(boolean relative, double value) {}

    /**
     * Keeps a typed number as it is, where the game centers a whole x or z on its block (10
     * becomes 10.5) and also accepts ^ local coordinates.
     */
    private static final ArgumentType<Coordinate> COORDINATE = reader -> {
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) reader.skip();
        return new Coordinate(relative, relative && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readDouble());
    };

    private static class_243 position(CommandContext<class_2168> c) {
        class_243 at = c.getSource().getPosition();
        return new class_243(axis(c, "x", at.field_1352), axis(c, "y", at.field_1351), axis(c, "z", at.field_1350));
    }

    private static double axis(CommandContext<class_2168> c, String name, double at) {
        Coordinate typed = c.getArgument(name, Coordinate.class);
        return typed.relative() ? at + typed.value() : typed.value();
    }

    private static int summon(CommandContext<class_2168> c, class_243 pos) throws CommandSyntaxException {
        class_2960 typeId = class_2960.parse(c.getArgument("entity", String.class));
        class_1299<?> type = class_7923.field_41177.method_10250(typeId) ? class_7923.field_41177.method_10223(typeId) : null;
        class_1297 entity = type == null ? null : type.method_5883(c.getSource().getWorld());
        if (entity == null) throw new CommandSyntaxException("Can't find element '" + typeId + "' of type 'minecraft:entity_type'");
        entity.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 0, 0);
        if (!c.getSource().getWorld().method_8649(entity)) throw new CommandSyntaxException("Unable to summon entity");
        c.getSource().method_9226(() -> class_2561.method_43469("commands.summon.success", entity.method_5476()), true);
        return 1;
    }

    private static int teleport(CommandContext<class_2168> c, Collection<? extends class_1297> targets) {
        class_243 pos = position(c);
        for (class_1297 target : targets) {
            if (target.method_5765()) target.method_5848();
            target.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, target.method_36454(), target.method_36455());
        }
        String who = targets.size() == 1 ? targets.iterator().next().method_5477().getString() : targets.size() + " entities";
        c.getSource().method_9226(() -> class_2561.method_43469("commands.teleport.success.location." + (targets.size() == 1 ? "single" : "multiple"),
                who, pos.field_1352, pos.field_1351, pos.field_1350), true);
        return targets.size();
    }

    private static int giveEffect(CommandContext<class_2168> c, int seconds, int amplifier) throws CommandSyntaxException {
        String name = c.getArgument("effect", String.class);
        String path = name.startsWith("minecraft:") ? name.substring(10) : name;
        class_6880<class_1291> effect = null;
        for (Field f : class_1294.class.getFields()) {
            try {
                if (f.get(null) instanceof class_6880<?> entry && entry.comp_349() instanceof class_1291 e && e.getId().equals(path)) {
                    @SuppressWarnings("unchecked") class_6880<class_1291> found = (class_6880<class_1291>) entry;
                    effect = found;
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        if (effect == null) throw new CommandSyntaxException("Can't find element '" + name + "' of type 'minecraft:mob_effect'");
        Collection<class_3222> targets = class_2186.method_9312(c, "targets");
        // Every duration is seconds × 20 ticks and success is always reported; the game counts an
        // instant effect's number as ticks and fails when no target takes the effect.
        for (class_3222 target : targets) target.method_6092(new class_1293(effect, seconds * 20, amplifier));
        String who = targets.size() == 1 ? targets.iterator().next().method_5477().getString() : targets.size() + " targets";
        c.getSource().method_9226(() -> class_2561.method_43469("commands.effect.give.success." + (targets.size() == 1 ? "single" : "multiple"),
                "effect.minecraft." + path, who), true);
        return targets.size();
    }

    private static class_1324 attributeInstance(CommandContext<class_2168> c) throws CommandSyntaxException {
        String name = c.getArgument("attribute", String.class);
        String path = name.startsWith("minecraft:") ? name.substring(10) : name;
        class_3222 target = class_2186.method_9315(c, "target");
        for (Field f : class_5134.class.getFields()) {
            try {
                if (f.get(null) instanceof class_6880<?> entry && entry.comp_349() instanceof class_1320 a && a.name.equals(path)) {
                    @SuppressWarnings("unchecked") class_1324 instance = target.method_5996((class_6880<class_1320>) entry);
                    if (instance == null) break;
                    return instance;
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        throw new CommandSyntaxException("Entity " + target.method_5477().getString() + " has no attribute " + name);
    }

    private static int attributeValue(CommandContext<class_2168> c, boolean base) throws CommandSyntaxException {
        class_1324 instance = attributeInstance(c);
        double value = base ? instance.getBaseValue() : instance.getValue();
        c.getSource().method_9226(() -> class_2561.method_43470((base ? "Base value" : "Value") + " of attribute "
                + c.getArgument("attribute", String.class) + " is " + value), false);
        return (int) value;
    }

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { return LiteralArgumentBuilder.literal(literal); }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** sendCommandTree: the client needs no tree here. */
    public void method_9241(class_3222 player) {}

    /** executeWithPrefix: runs a line (a leading '/' is dropped); failures go to the source as errors. */
    public void method_44252(class_2168 source, String command) { run(source, command); }

    /** Runs a typed line for a source and returns the command's result (0 when it failed; the failure is sent to the
     *  source as an error message, with the "...<--[HERE]" context line, as the game does). */
    public int run(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                String before = e.getInput().substring(Math.max(0, cursor - 10), cursor);
                source.method_9213(class_2561.method_43470((cursor > 10 ? "..." : "") + before + e.getInput().substring(cursor) + "<--[HERE]"));
            }
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            e.printStackTrace();
        }
        return 0;
    }

    /** Runs a typed line as a player (its own command source). */
    public int runAs(class_3222 player, String command) { return run(new class_2168(player), command); }

    /** Runs a typed line from the server console. */
    public int runConsole(String command) { return run(class_2168.console(server), command); }

    /** Operator level of a player (0 = not an operator). */
    public int getPermissionLevel(UUID player) { return permissionLevels.getOrDefault(player, 0); }

    public void setPermissionLevel(UUID player, int level) { permissionLevels.put(player, level); }
}
