// Stand-in for Danny's AoT ShifterHeadCameraAnchor: client-side store, by titan entity id, of each shifter titan's head offset from its position (set by renderers) for the overview camera.
package daot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_243;

public final class ShifterHeadCameraAnchor {
    private static final Map<Integer, class_243> POSITIONS = new ConcurrentHashMap<>();

    private ShifterHeadCameraAnchor() {}

    public static void set(int entityId, class_243 position) { POSITIONS.put(entityId, position); }
    public static class_243 get(int entityId) { return POSITIONS.get(entityId); }
    public static void clear(int entityId) { POSITIONS.remove(entityId); }
}
