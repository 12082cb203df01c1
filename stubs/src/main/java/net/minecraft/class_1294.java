// Stand-in for Minecraft's StatusEffects (class_1294): the effects the sources name, as registry entries.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}

    /**
     * Wraps each effect in a direct entry, where Minecraft registers it in the status-effect
     * registry.
     */
    private static class_6880<class_1291> of(String id) { return class_6880.method_40223(new class_1291(id)); }

    public static final class_6880<class_1291> field_5901 = of("mining_fatigue");
    public static final class_6880<class_1291> field_5902 = of("levitation");
    public static final class_6880<class_1291> field_5904 = of("speed");
    public static final class_6880<class_1291> field_5905 = of("invisibility");
    public static final class_6880<class_1291> field_5906 = of("slow_falling");
    public static final class_6880<class_1291> field_5907 = of("resistance");
    public static final class_6880<class_1291> field_5909 = of("slowness");
    public static final class_6880<class_1291> field_5911 = of("weakness");
    public static final class_6880<class_1291> field_5912 = of("glowing");
    public static final class_6880<class_1291> field_5914 = of("health_boost");
    public static final class_6880<class_1291> field_5916 = of("nausea");
    public static final class_6880<class_1291> field_5919 = of("blindness");
    public static final class_6880<class_1291> field_5924 = of("regeneration");
}
