// Stand-in for Minecraft's MoveControl (class_1335): remembers the wanted move target (not simulated).
package net.minecraft;

public class class_1335 {
    protected final class_1308 entity;
    public class_243 target;
    public double speed;

    public class_1335(class_1308 entity) { this.entity = entity; }

    public void method_6239(double x, double y, double z, double speed) { target = new class_243(x, y, z); this.speed = speed; }
}
