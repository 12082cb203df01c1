// Stand-in for Minecraft's MathHelper (class_3532): clamps, floors, lerps and angle wrapping.
package net.minecraft;

/**
 * Clamps, floors, ceils, lerps and wraps angles into [-180, 180), so 190 becomes -170, with
 * Minecraft's results.
 */
public final class class_3532 {
    private class_3532() {}

    public static int method_15340(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double method_15350(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static int method_15357(double v) { return (int) Math.floor(v); }
    public static int method_15386(float v) { return (int) Math.ceil(v); }
    public static float method_15393(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
    public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
    public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }
    public static float method_17821(float delta, float start, float end) { return start + delta * method_15393(end - start); }
}
