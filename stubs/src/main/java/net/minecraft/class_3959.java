// Stand-in for Minecraft's RaycastContext (class_3959): the segment and options of a raycast.
package net.minecraft;

public class class_3959 {
    private final class_243 start, end;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shape, class_242 fluid, class_1297 entity) {
        this.start = start; this.end = end; this.entity = entity;
    }

    public class_243 start() { return start; }
    public class_243 end() { return end; }
    public class_1297 entity() { return entity; }

    /** ShapeType */
    public enum class_3960 { field_17558 }
    /** FluidHandling */
    public enum class_242 { field_1348 }
}
