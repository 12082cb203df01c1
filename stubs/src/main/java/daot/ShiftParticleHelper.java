// Stand-in for Danny's AoT ShiftParticleHelper: preshift/shift lightning particles (no rendering; the active effect is tracked).
package daot;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

public final class ShiftParticleHelper {
    private static class_1297 preshiftEntity;
    private static int shiftBursts;

    public static void spawnPreshiftParticleBoundToEntity(class_1937 world, class_1297 entity) { preshiftEntity = entity; }

    public static void spawnShiftParticle(class_1937 world, double x, double y, double z, float scale) { shiftBursts++; }

    public static void stopPreshiftEffect() { preshiftEntity = null; }

    public static class_1297 getPreshiftEntity() { return preshiftEntity; }

    public static int getShiftBursts() { return shiftBursts; }
}
