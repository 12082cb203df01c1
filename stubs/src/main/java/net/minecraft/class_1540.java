// Stand-in for Minecraft's FallingBlockEntity (class_1540): a block state flying as an entity (no landing simulation;
// discarded after 600 ticks).
package net.minecraft;

public class class_1540 extends class_1297 {
    public boolean field_7193 = true;
    private class_2680 state;

    public class_1540(class_1299<? extends class_1540> type, class_1937 world) { super(type, world); }

    public static class_1540 method_40005(class_1937 world, class_2338 pos, class_2680 state) {
        class_1540 e = new class_1540(class_1299.FALLING_BLOCK, world);
        e.state = state;
        e.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        world.method_22352(pos, false);
        world.method_8649(e);
        return e;
    }

    public class_2680 getBlockState() { return state; }

    @Override
    public void method_5773() {
        super.method_5773();
        // No gravity or landing; Minecraft pulls it down each tick and places the block on
        // landing.
        method_5784(class_1313.field_6308, method_18798());
        if (field_6012 > 600) method_31472();
    }
}
