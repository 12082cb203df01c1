// Stand-in for Danny's AoT StrwsRestraintTracker: how many restraint wires hold each titan (by UUID).
package daot;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;

public final class StrwsRestraintTracker {
    public static final int FULL_RESTRAINT = 4;
    private static final Map<UUID, Integer> WIRES = new ConcurrentHashMap<>();

    public static int getWireCount(UUID titan) { return WIRES.getOrDefault(titan, 0); }

    public static void addWire(UUID titan) { WIRES.merge(titan, 1, Integer::sum); }

    public static void clear(UUID titan) { WIRES.remove(titan); }

    public static boolean isFullyRestrained(class_1297 titan) { return titan != null && getWireCount(titan.method_5667()) >= FULL_RESTRAINT; }
}
