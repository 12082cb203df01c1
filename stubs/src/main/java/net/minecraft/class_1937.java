// Stand-in for Minecraft's World (class_1937): keeps its entities, block states by position (default air), block
// entities, time, random and dimension key, and the ground under a position (placed blocks, else the floor at sea
// level). Particles shown are counted by particle; sounds and explosions are accepted without output.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final int SEA_LEVEL = 64;

    public final class_5819 field_9229 = new class_5819();
    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final Map<Integer, class_1297> entityMap = new LinkedHashMap<>();
    private final Map<Long, class_2680> blocks = new HashMap<>();
    private final Map<Long, class_2586> blockEntities = new HashMap<>();
    private final class_8109 damageSources = new class_8109(this);
    private class_1928 ownRules;
    protected long time;

    protected class_1937(class_5321<class_1937> key, boolean isClient) { this.key = key; this.field_9236 = isClient; }

    public class_5321<class_1937> method_27983() { return key; }
    public MinecraftServer method_8503() { return null; }
    public class_1928 method_8450() { return ownRules == null ? ownRules = new class_1928() : ownRules; }
    public class_5819 method_8409() { return field_9229; }
    public boolean method_8608() { return field_9236; }
    public long method_8510() { return time; }
    public void setTime(long time) { this.time = time; }
    public class_8109 method_48963() { return damageSources; }
    public class_7225.class_7874 method_30349() { return class_7225.class_7874.EMPTY; }
    public class_1266 method_8404(class_2338 pos) { return new class_1266(time); }

    // ---- entities ----
    /** Every entity of this world (a view; H5's client world answers the server world's). */
    public Collection<class_1297> entities() { return entityMap.values(); }

    /** spawnEntity: adds e (false if already there). */
    public boolean method_8649(class_1297 e) {
        if (entityMap.putIfAbsent(e.method_5628(), e) != null) return false;
        onEntityAdded(e);
        return true;
    }

    /** Host hook called once by Entity.remove/discard. */
    public void removeEntity(class_1297 e) { if (entityMap.remove(e.method_5628(), e)) onEntityRemoved(e); }

    protected void onEntityAdded(class_1297 e) {}
    protected void onEntityRemoved(class_1297 e) {}

    public class_1297 method_8469(int id) {
        class_1297 own = entityMap.get(id);
        if (own != null) return own;
        for (class_1297 e : entities()) if (e.method_5628() == id) return e;
        return null;
    }

    public class_1297 entityByUuid(UUID uuid) {
        for (class_1297 e : entities()) if (e.method_5667().equals(uuid)) return e;
        return null;
    }

    public class_1657 method_18470(UUID uuid) { return entityByUuid(uuid) instanceof class_1657 p ? p : null; }

    public List<? extends class_1657> method_18456() { return method_8390(class_1657.class, null, e -> true); }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities())
            if (e != except && e.method_5829().method_994(box) && predicate.test(e)) out.add(e);
        return out;
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) { return method_8333(except, box, e -> true); }

    /** getEntitiesByClass; a null box means everywhere. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : List.copyOf(entities()))
            if (type.isInstance(e) && (box == null || e.method_5829().method_994(box)) && predicate.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) { return method_8390(type, box, e -> !e.method_7325()); }

    /** One world tick: time advances and every entity not removed ticks once. */
    public void tick() {
        time++;
        for (class_1297 e : List.copyOf(entities())) if (!e.method_31481()) e.method_5773();
    }

    // ---- blocks ----
    @Override public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos.method_10063());
        return s != null ? s : class_2246.field_10124.method_9564();
    }

    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (state.method_26215()) blocks.remove(pos.method_10063()); else blocks.put(pos.method_10063(), state);
        if (!state.method_31709()) blockEntities.remove(pos.method_10063());
        return true;
    }

    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        if (method_22347(pos)) return false;
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    public boolean method_22352(class_2338 pos, boolean drop) { return method_8651(pos, drop, null); }
    public boolean method_22347(class_2338 pos) { return method_8320(pos).method_26215(); }
    @Override public class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }
    @Override public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos.method_10063()); }
    public void setBlockEntity(class_2338 pos, class_2586 be) { blockEntities.put(pos.method_10063(), be); }

    /** isSpaceEmpty: no placed block with a collision shape meets the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        for (Map.Entry<Long, class_2680> b : blocks.entrySet()) {
            class_2338 p = class_2338.method_10092(b.getKey());
            if (new class_238(p).method_994(box) && !b.getValue().method_26220(this, p).method_1110()) return false;
        }
        return true;
    }

    /** Host: the height that feet at pos rest on: the top of the highest block with a collision shape under them in their
     *  column; the world's floor is the ground at sea level (under it, the terrain holds the feet where they are). */
    public double groundHeight(class_243 pos) {
        int x = class_3532.method_15357(pos.field_1352), z = class_3532.method_15357(pos.field_1350);
        for (int y = class_3532.method_15357(pos.field_1351 + 1.0E-7) - 1; y >= method_31607(); y--) {
            if (y < SEA_LEVEL && pos.field_1351 >= SEA_LEVEL) return SEA_LEVEL;
            class_2338 p = new class_2338(x, y, z);
            if (!method_8320(p).method_26220(this, p).method_1110()) return y + 1;
        }
        return Math.min(pos.field_1351, SEA_LEVEL);
    }

    /** getTopY(heightmap, x, z): above the highest placed block of the column, else sea level. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        int top = SEA_LEVEL;
        boolean any = false;
        for (long l : blocks.keySet()) {
            class_2338 p = class_2338.method_10092(l);
            if (p.method_10263() == x && p.method_10260() == z && (!any || p.method_10264() + 1 > top)) { top = p.method_10264() + 1; any = true; }
        }
        return top;
    }

    public int method_31600() { return 320; }
    public int method_31607() { return -64; }
    public boolean method_8393(int chunkX, int chunkZ) { return true; }
    public boolean method_22340(class_2338 pos) { return true; }
    public void method_8500(class_2338 pos) {}

    /** How many of each particle were shown in this world (in a client world: what its player sees). */
    public final Map<class_2394, Integer> shownParticles = new HashMap<>();

    // ---- sounds, particles, explosions: no output; particles are counted ----
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {}
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {}
    public void method_60511(class_1657 except, double x, double y, double z, class_6880<class_3414> sound, class_3419 category, float volume, float pitch) {}
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {}
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) { shownParticles.merge(effect, 1, Integer::sum); }
    public void method_8537(class_1297 entity, double x, double y, double z, float power, boolean fire, class_7867 type) {}

    /** ExplosionSourceType */
    public enum class_7867 { field_40888, field_40891 }
}
