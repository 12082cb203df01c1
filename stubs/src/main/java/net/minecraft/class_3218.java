// Stand-in for Minecraft's ServerWorld (class_3218): a World on the server; its entities are also kept in the
// ServerEntityManager sections; adding/removing fires Fabric's ServerEntityEvents and EntityTrackingEvents.START_TRACKING.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_3215 chunkManager = new class_3215();
    private final class_5579<class_1297> entityManager = new class_5579<>();
    private final Set<class_1923> forcedChunks = new HashSet<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(key, false);
        this.server = server;
    }

    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_1928 method_8450() { return server.getGameRules(); }

    public class_3215 method_14178() { return chunkManager; }
    public class_5579<class_1297> entityManager() { return entityManager; }

    @Override protected void onEntityAdded(class_1297 e) {
        entityManager.add(e);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(e, this);
        // Tracking starts at once for every player in the world, at any distance; in the game it
        // starts only when the entity comes within a player's tracking range.
        for (class_3222 p : method_18456()) {
            if (p == e) continue;
            EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(e, p);
            if (e instanceof class_3222 joined) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(p, joined);
        }
        if (e instanceof class_3222 joined)
            for (class_1297 other : List.copyOf(entities()))
                if (!(other instanceof class_3222) && other != e) EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, joined);
    }

    @Override protected void onEntityRemoved(class_1297 e) {
        entityManager.remove(e);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(e, this);
    }

    /** getEntity by UUID. */
    public class_1297 method_14190(UUID uuid) { return entityByUuid(uuid); }

    @Override public List<class_3222> method_18456() { return method_8390(class_3222.class, null, p -> true); }

    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : method_18456()) if (predicate.test(p)) out.add(p);
        return out;
    }

    public boolean method_37118(class_2338 pos) { return true; }

    /** Host: the player breaks the block at pos (PlayerBlockBreakEvents.BEFORE may refuse); true if it was broken. */
    public boolean breakBlockAs(class_3222 player, class_2338 pos) {
        class_2680 state = method_8320(pos);
        if (state.method_26215() || !PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(this, player, pos, state, method_8321(pos))) return false;
        return method_8651(pos, true, player);
    }

    /**
     * Only the set of forced chunks changes here; the game also adds or removes a chunk ticket so
     * the chunk is loaded or released.
     */
    public boolean method_17988(int chunkX, int chunkZ, boolean forced) {
        class_1923 c = new class_1923(chunkX, chunkZ);
        return forced ? forcedChunks.add(c) : forcedChunks.remove(c);
    }

    public Set<class_1923> forcedChunks() { return forcedChunks; }

    /** spawnParticles: accepted, nothing shown; answers the count as sent. */
    public <T extends class_2394> int method_14199(T effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }

    /**
     * Always true in this stub; the game returns true only when the viewer was close enough for
     * the particles to be sent.
     */
    public <T extends class_2394> boolean method_14166(class_3222 viewer, T effect, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return true; }
}
