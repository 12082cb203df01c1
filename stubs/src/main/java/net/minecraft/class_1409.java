// Stand-in for Minecraft's MobNavigation (class_1409): ground navigation with its door options (no pathfinding).
package net.minecraft;

public class class_1409 extends class_1408 {
    private boolean canPathThroughDoors, canEnterOpenDoors;

    public class_1409(class_1308 mob, class_1937 world) { super(mob, world); }

    public void method_6363(boolean value) { canPathThroughDoors = value; }
    public void method_35139(boolean value) { canEnterOpenDoors = value; }
    public boolean canPathThroughDoors() { return canPathThroughDoors; }
    public boolean canEnterOpenDoors() { return canEnterOpenDoors; }
}
