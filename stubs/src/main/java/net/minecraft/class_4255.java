// Stand-in for Minecraft's LongDoorInteractGoal (class_4255): kept by the goal selector; doors are not simulated.
package net.minecraft;

public class class_4255 extends class_1352 {
    private final class_1308 mob;
    private final boolean closeDoor;

    public class_4255(class_1308 mob, boolean closeDoor) { this.mob = mob; this.closeDoor = closeDoor; }
}
