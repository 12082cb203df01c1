// Stand-in for Fabric API's ClientCommandManager: builders for client commands and the client dispatcher (made on first
// use, firing ClientCommandRegistrationCallback). runChatCommand() is what typing "/..." in chat does: a client command
// runs on the client, anything else goes to the server's command manager as the client's player.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7157;

public final class ClientCommandManager {
    private ClientCommandManager() {}

    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        if (dispatcher == null) {
            dispatcher = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        }
        return dispatcher;
    }

    record Source(class_310 client) implements FabricClientCommandSource {
        @Override public void sendFeedback(class_2561 message) { if (client.field_1724 != null) client.field_1724.method_7353(message, false); }
        @Override public void sendError(class_2561 message) { sendFeedback(message); }
        @Override public class_310 getClient() { return client; }
        @Override public class_746 getPlayer() { return client.field_1724; }
        @Override public boolean method_9259(int level) { return level <= 0; }
    }

    /** Runs a chat command line ("/x ..." or "x ...") typed on this client; returns the command result (0 on failure). */
    public static int runChatCommand(class_310 client, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        String first = command.split(" ", 2)[0];
        if (getActiveDispatcher().getRoot().getChild(first) == null) {
            return client.serverPlayer().method_5682().method_3734().runAs(client.serverPlayer(), command);
        }
        Source source = new Source(client);
        try {
            return getActiveDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendError(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }
}
