// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command (entity/player or console), where,
// with which permission level; feedback and errors are kept in an output list (shared by derived sources) and, for a
// player source, delivered to the player as chat messages.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    /** One line of command output; error = sent with sendError. */
    public record Line(class_2561 text, boolean error) {
        @Override public String toString() { return (error ? "[error] " : "") + text.getString(); }
    }

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_1297 entity;
    private final int level;
    private final String name;
    private final boolean silent;
    private final List<Line> output;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_1297 entity, int level, String name,
                      boolean silent, List<Line> output) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.entity = entity;
        this.level = level;
        this.name = name;
        this.silent = silent;
        this.output = output;
    }

    /** Source for an entity (what Entity.method_5671 getCommandSource returns): its server, world and position;
     *  a player's level is the operator level kept by the server's command manager, other entities have 0. */
    public class_2168(class_1297 entity) {
        this(entity.method_5682(), entity.method_37908() instanceof class_3218 w ? w : null, entity.method_19538(), entity,
                entity instanceof class_3222 && entity.method_5682() != null ? entity.method_5682().method_3734().getPermissionLevel(entity.method_5667()) : 0,
                entity.method_5477().getString(), false, new ArrayList<>());
    }

    /** The server console: level 4, first world, origin. */
    public static class_2168 console(MinecraftServer server) {
        class_3218 world = null;
        for (class_3218 w : server.method_3738()) { world = w; break; }
        return new class_2168(server, world, new class_243(0, 0, 0), null, 4, "Server", false, new ArrayList<>());
    }

    public MinecraftServer getServer() { return server; }
    public class_3218 getWorld() { return world; }
    public class_243 getPosition() { return position; }
    public int getLevel() { return level; }
    public String getName() { return name; }
    public boolean isSilent() { return silent; }
    /** Everything sent to this source (feedback and errors, in order). */
    public List<Line> output() { return output; }
    public String outputText() {
        StringBuilder sb = new StringBuilder();
        for (Line line : output) sb.append(sb.isEmpty() ? "" : "\n").append(line.text().getString());
        return sb.toString();
    }

    /** getPlayer: the player running the command, or null. */
    public class_3222 getPlayer() { return entity instanceof class_3222 p ? p : null; }

    @Override
    public boolean method_9259(int required) { return level >= required; }

    /** withLevel */
    public class_2168 method_9206(int newLevel) {
        return newLevel == level ? this : new class_2168(server, world, position, entity, newLevel, name, silent, output);
    }

    /** withSilent */
    public class_2168 method_9217() {
        return silent ? this : new class_2168(server, world, position, entity, level, name, true, output);
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getEntity */
    public class_1297 method_9228() { return entity; }

    /** isExecutedByPlayer */
    public boolean method_43737() { return entity instanceof class_3222; }

    private void deliver(class_2561 text, boolean error) {
        output.add(new Line(text, error));
        if (entity instanceof class_3222 p) p.method_43496(text);
    }

    /** sendFeedback; broadcastToOps also tells the other operators online "[name: message]". */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (silent) return;
        class_2561 text = feedback.get();
        deliver(text, false);
        if (broadcastToOps && server != null) {
            for (class_3222 op : server.method_3760().method_14571()) {
                if (op != entity && server.method_3734().getPermissionLevel(op.method_5667()) >= 2) {
                    op.method_43496(class_2561.method_43470("[" + name + ": " + text.getString() + "]"));
                }
            }
        }
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        if (!silent) deliver(message, true);
    }

    /** sendMessage: delivered even when silent */
    public void method_45068(class_2561 message) { deliver(message, false); }
}
