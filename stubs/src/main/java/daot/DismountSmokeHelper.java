// Stand-in for Danny's AoT DismountSmokeHelper: pending steam/smoke bursts when a shifter leaves its titan.
package daot;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;

public final class DismountSmokeHelper {
    private static final Map<UUID, Integer> PENDING = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> SPAWNED = new ConcurrentHashMap<>();

    public static void scheduleDismount(UUID player, int ticks) { PENDING.put(player, ticks); }

    public static boolean hasPendingDismount(UUID player) { return PENDING.containsKey(player); }

    public static void cancelPendingDismount(UUID player) { PENDING.remove(player); }

    public static void onShifterSpawn(class_1297 titan) { SPAWNED.put(titan.method_5667(), titan.method_37908().method_8510()); }

    public static Long spawnTime(UUID titan) { return SPAWNED.get(titan); }
}
