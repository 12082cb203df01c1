// Stand-in for Minecraft's Items (class_1802): the vanilla items the sources name, registered as minecraft:<name>.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8726 = food("chicken", 2, 0.3f);
    public static final class_1792 field_8511 = food("rotten_flesh", 4, 0.1f);
    public static final class_1792 field_8635 = food("spider_eye", 2, 0.8f);
    public static final class_1792 field_8680 = food("poisonous_potato", 2, 0.3f);
    public static final class_1792 field_8323 = food("pufferfish", 1, 0.1f);
    public static final class_1792 field_8450 = register("firework_star", new class_1792(new class_1792.class_1793()));

    /**
     * No status effects; in the game all five of these foods carry hunger, poison or similar.
     */
    private static class_1792 food(String name, int nutrition, float saturation) {
        return register(name, new class_1792(new class_1792.class_1793().method_19265(new class_4174(nutrition, saturation, false))));
    }

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(name), item);
    }
}
