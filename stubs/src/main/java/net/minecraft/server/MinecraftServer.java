// Stand-in for Minecraft's MinecraftServer: worlds by key (an overworld from the start), game rules, the player list,
// the command manager, a task queue and the tick loop; fires Fabric's server lifecycle, tick and connection events.
// Host-facing: new MinecraftServer(), start(), addPlayer(name), removePlayer(p), respawn(p, alive), createWorld(key), tick(n).
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_1928 gameRules = new class_1928();
    private final class_3324 playerManager = new class_3324(this);
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    /** The saved data of each player who left, by UUID (the game's playerdata files), read again when he rejoins. */
    private final Map<UUID, class_2487> savedPlayers = new HashMap<>();
    private final Thread thread = Thread.currentThread();
    private class_2170 commandManager;
    private int ticks;
    private boolean running;

    public MinecraftServer() { createWorld(class_1937.field_25179); }

    /** Host: a started server with an overworld. */
    public static MinecraftServer createForHost() {
        MinecraftServer server = new MinecraftServer();
        server.start();
        return server;
    }

    /** Fires SERVER_STARTING, builds the command manager (commands get registered), fires SERVER_STARTED. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        method_3734();
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Fires SERVER_STOPPING, disconnects every player, then fires SERVER_STOPPED. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 p : List.copyOf(playerManager.method_14571())) removePlayer(p);
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public boolean isRunning() { return running; }

    // ---- worlds ----
    public class_3218 createWorld(class_5321<class_1937> key) { return worlds.computeIfAbsent(key, k -> new class_3218(this, k)); }
    public class_3218 getOverworld() { return worlds.get(class_1937.field_25179); }
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public Iterable<class_3218> method_3738() { return List.copyOf(worlds.values()); }
    public Collection<class_3218> worlds() { return worlds.values(); }

    public class_1928 getGameRules() { return gameRules; }
    public class_3324 method_3760() { return playerManager; }
    public int method_3780() { return ticks; }

    public class_2170 method_3734() {
        if (commandManager == null) commandManager = new class_2170(this);
        return commandManager;
    }

    /** Host: runs a typed command line as the player; answers the command's result (0 on failure). */
    public int runCommand(class_3222 player, String command) { return method_3734().runAs(player, command); }

    /** Host: runs a typed command line from the console. */
    public int runCommand(String command) { return method_3734().runConsole(command); }

    // ---- players ----
    /** Host: a player joins: made in the overworld at its spawn, listed, spawned, then JOIN fires. */
    public class_3222 addPlayer(String name) { return addPlayer(name, p -> {}); }

    /** Host: as addPlayer(name); beforeJoin runs once the player is listed, before it spawns and JOIN fires, as the
     *  connection exists by then in the game (e.g. op the player, connect its client so every sync reaches it). */
    public class_3222 addPlayer(String name, Consumer<class_3222> beforeJoin) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        class_3218 world = getOverworld();
        class_3222 player = new class_3222(this, world, profile);
        player.method_5814(0.5, world.method_8624(class_2902.class_2903.field_13197, 0, 0), 0.5);
        if (savedPlayers.containsKey(player.method_5667())) player.readNbt(savedPlayers.remove(player.method_5667()));
        playerManager.add(player);
        beforeJoin.accept(player);
        world.method_8649(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, ServerPlayNetworking.getSender(player), this);
        return player;
    }

    /** Host: a player leaves: DISCONNECT fires, his data is saved, then he leaves the list and his world. */
    public void removePlayer(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
        savedPlayers.put(player.method_5667(), player.writeNbt(new class_2487()));
        playerManager.remove(player);
        player.method_5650(class_1297.class_5529.CHANGED_DIMENSION);
    }

    /** Respawn (PlayerManager.respawnPlayer): a new player object with the same profile replaces the old one;
     *  alive = false after a death (back at spawn), true when kept alive (e.g. leaving the End). */
    public class_3222 respawn(class_3222 old, boolean alive) {
        class_3218 world = old.method_51469();
        old.method_5650(class_1297.class_5529.CHANGED_DIMENSION);
        class_3222 player = new class_3222(this, world, old.method_7334());
        player.copyFrom(old, alive);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, alive);
        if (alive) player.method_5814(old.method_23317(), old.method_23318(), old.method_23321());
        else player.method_5814(0.5, world.method_8624(class_2902.class_2903.field_13197, 0, 0), 0.5);
        playerManager.replace(old, player);
        world.method_8649(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, alive);
        return player;
    }

    // ---- tasks and ticks ----
    /** Runs at once on the server thread when nothing is queued, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread && tasks.isEmpty()) task.run();
        else synchronized (tasks) { tasks.add(task); }
    }

    private void runTasks() {
        for (Runnable r; (r = poll()) != null; ) r.run();
    }

    private Runnable poll() { synchronized (tasks) { return tasks.poll(); } }

    /** One server tick: START_SERVER_TICK, queued tasks, each world's tick (within START/END_WORLD_TICK), END_SERVER_TICK. */
    public void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        ticks++;
        runTasks();
        for (class_3218 w : List.copyOf(worlds.values())) {
            ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(w);
            w.tick();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(w);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }
}
