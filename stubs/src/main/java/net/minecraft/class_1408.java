// Stand-in for Minecraft's EntityNavigation (class_1408): remembers the requested destination (no pathfinding).
package net.minecraft;

public class class_1408 {
    protected final class_1308 entity;
    protected final class_1937 world;
    public class_243 target;
    public class_1297 targetEntity;
    public double speed;

    public class_1408(class_1308 entity, class_1937 world) { this.entity = entity; this.world = world; }

    /**
     * Always true, storing only the goal; Minecraft returns false when it finds no path.
     */
    public boolean method_6337(double x, double y, double z, double speed) {
        target = new class_243(x, y, z);
        targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean method_6335(class_1297 e, double speed) {
        method_6337(e.method_23317(), e.method_23318(), e.method_23321(), speed);
        targetEntity = e;
        return true;
    }

    public void method_6340() { target = null; targetEntity = null; }

    public boolean method_6357() { return target == null; }
}
