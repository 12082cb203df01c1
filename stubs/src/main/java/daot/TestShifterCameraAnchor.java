// Stand-in for Danny's AoT TestShifterCameraAnchor: client-side store, by titan entity id, of the Jaw-type titans' animated head position (set by their renderers) for the shifter's camera.
package daot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_243;

public final class TestShifterCameraAnchor {
    private static final Map<Integer, class_243> POSITIONS = new ConcurrentHashMap<>();

    private TestShifterCameraAnchor() {}

    public static void set(int entityId, class_243 position) { POSITIONS.put(entityId, position); }
    public static class_243 get(int entityId) { return POSITIONS.get(entityId); }
    public static void clear(int entityId) { POSITIONS.remove(entityId); }
}
