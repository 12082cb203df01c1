// Stand-in for Minecraft's ArmorStandEntity (class_1531): a living stand with base-plate/arms flags.
package net.minecraft;

public class class_1531 extends class_1309 {
    /**
     * Kept as plain fields; Minecraft stores these flags in tracked entity data.
     */
    private boolean hideBasePlate, showArms;

    public class_1531(class_1299<? extends class_1531> type, class_1937 world) { super(type, world); }

    public class_1531(class_1937 world, double x, double y, double z) {
        this(class_1299.field_6131, world);
        method_5814(x, y, z);
    }

    public void method_6907(boolean hide) { hideBasePlate = hide; }

    public void method_6913(boolean show) { showArms = show; }

    public boolean shouldHideBasePlate() { return hideBasePlate; }

    public boolean shouldShowArms() { return showArms; }
}
