// Stand-in for Minecraft's WanderAroundFarGoal (class_1394): kept by the goal selector; no wandering (no pathfinding).
package net.minecraft;

public class class_1394 extends class_1352 {
    private final class_1314 mob;
    private final double speed;
    private final float probability;

    public class_1394(class_1314 mob, double speed) { this(mob, speed, 0.001f); }
    public class_1394(class_1314 mob, double speed, float probability) { this.mob = mob; this.speed = speed; this.probability = probability; }
}
