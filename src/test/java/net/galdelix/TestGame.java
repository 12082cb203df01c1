package net.galdelix;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The game as the tests drive it: the mod is loaded once per test JVM through the stand-in loader (both mods'
 * entry points, every mixin applied); each TestGame is a fresh started server.
 */
final class TestGame {
    static {
        StandInLoader.INSTANCE.launch();
    }

    final MinecraftServer server = MinecraftServer.createForHost();

    class_3222 join(String name) {
        return server.addPlayer(name);
    }

    /** A player with operator rights (permission level 2). */
    class_3222 op(String name) {
        class_3222 player = join(name);
        server.method_3734().setPermissionLevel(player.method_5667(), 2);
        return player;
    }

    /** Runs a typed command line as the player; answers the command's result (0 on failure). */
    int run(class_3222 player, String line) {
        return server.runCommand(player, line);
    }

    /** A client connected as the player, made the current one. */
    static class_310 client(class_3222 player) {
        return class_310.connect(player);
    }
}
