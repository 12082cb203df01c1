// Stand-in for Minecraft's EntityDimensions (class_4048): width, height and eye height of an entity.
package net.minecraft;

/**
 * Entity size; both factories put eyes at 85% of height, so 1.8 gives 1.53.
 */
public record class_4048(float width, float height, float eyeHeight, boolean fixed) {
    public static class_4048 method_18384(float width, float height) { return new class_4048(width, height, height * 0.85F, false); }

    public static class_4048 method_18385(float width, float height) { return new class_4048(width, height, height * 0.85F, true); }

    public class_4048 method_55685(float eyeHeight) { return new class_4048(width, height, eyeHeight, fixed); }

    public class_4048 scaled(float f) { return fixed || f == 1.0F ? this : new class_4048(width * f, height * f, eyeHeight * f, false); }

    public class_238 box(double x, double y, double z) {
        double w = width / 2.0;
        return new class_238(x - w, y, z - w, x + w, y + height, z + w);
    }
}
