// Stand-in for Minecraft's Direction (class_2350) and Direction.Axis: the six block faces.
package net.minecraft;

/**
 * Offsets stay package-private with no accessors, unlike Minecraft's Direction, which exposes them
 * through getOffsetX/Y/Z.
 */
public enum class_2350 {
    field_11033(0, -1, 0), field_11036(0, 1, 0), field_11043(0, 0, -1), field_11035(0, 0, 1), field_11039(-1, 0, 0), field_11034(1, 0, 0);

    final int dx, dy, dz;

    class_2350(int dx, int dy, int dz) { this.dx = dx; this.dy = dy; this.dz = dz; }

    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }
    @Override public String toString() { return new String[]{"down", "up", "north", "south", "west", "east"}[ordinal()]; }
    public class_2351 method_10166() { return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051; }

    public enum class_2351 {
        field_11048, field_11052, field_11051;
        public boolean method_10179() { return this != field_11052; }
    }
}
