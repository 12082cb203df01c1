// Stand-in for Minecraft's VoxelShapes (class_259): building and combining shapes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Union only joins the two box lists, keeping overlaps and duplicates, unlike Minecraft's merged
 * shapes.
 */
public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL = cuboid(0, 0, 0, 1, 1, 1);

    private class_259() {}

    public static class_265 empty() { return EMPTY; }
    public static class_265 fullCube() { return FULL; }
    public static class_265 cuboid(double x1, double y1, double z1, double x2, double y2, double z2) { return new class_265(List.of(new class_238(x1, y1, z1, x2, y2, z2))); }
    public static class_265 method_1084(class_265 a, class_265 b) {
        List<class_238> all = new ArrayList<>(a.boxes());
        all.addAll(b.boxes());
        return new class_265(all);
    }
}
