// Stand-in for Danny's AoT ShifterDodgeManager: short invulnerability windows after a shifter titan dodges.
package daot;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1297;

public final class ShifterDodgeManager {
    public static final int IFRAME_TICKS = 10;
    private static final Map<UUID, Long> DODGE_END = new ConcurrentHashMap<>();

    public static void startDodge(class_1297 titan) {
        DODGE_END.put(titan.method_5667(), titan.method_37908().method_8510() + IFRAME_TICKS);
    }

    public static boolean isTitanInDodgeIFrames(class_1297 titan) {
        if (titan == null) return false;
        Long end = DODGE_END.get(titan.method_5667());
        return end != null && titan.method_37908().method_8510() < end;
    }
}
