// Stand-in for Minecraft's VoxelShape (class_265): a set of boxes (block-local coordinates 0..1).
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    public class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean method_1110() { return boxes.isEmpty(); }
    /** The boxes making up this shape. */
    public List<class_238> boxes() { return boxes; }
}
