// Stand-in for Minecraft's EntityAttributes (class_5134): the attribute registry entries the mod uses.
package net.minecraft;

/**
 * Attributes with Minecraft's defaults and bounds, not put in the attribute registry as Minecraft
 * does.
 */
public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = of("generic.max_health", 20.0, 1.0, 1024.0);
    public static final class_6880<class_1320> field_23717 = of("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23718 = of("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final class_6880<class_1320> field_23719 = of("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23721 = of("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23723 = of("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23724 = of("generic.armor", 0.0, 0.0, 30.0);
    public static final class_6880<class_1320> field_47760 = of("generic.scale", 1.0, 0.0625, 16.0);

    private static class_6880<class_1320> of(String name, double fallback, double min, double max) {
        return class_6880.of(new class_1320(name, fallback, min, max));
    }
}
