// Stand-in for Minecraft's ItemEntity (class_1542): an item stack lying in the world (no pickup simulation).
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    public int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    public class_1799 getStack() { return stack; }

    public void method_6982(int delay) { pickupDelay = delay; }

    @Override
    public void method_5773() {
        // No gravity, friction or merging with nearby items, which Minecraft applies each tick.
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        if (field_6012 >= 6000) method_31472();
    }
}
