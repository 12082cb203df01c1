// Stand-in for Minecraft's ArmorMaterials (class_1740): the vanilla materials the sources name, as registry entries.
package net.minecraft;

public final class class_1740 {
    private class_1740() {}

    public static final class_6880<class_1741> field_7897 = class_6880.method_40223(new class_1741("leather", new int[]{1, 3, 2, 1}));
    public static final class_6880<class_1741> field_7892 = class_6880.method_40223(new class_1741("iron", new int[]{2, 6, 5, 2}));
}
