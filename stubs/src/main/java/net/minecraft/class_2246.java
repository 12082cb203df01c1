// Stand-in for Minecraft's Blocks (class_2246): the vanilla blocks the sources name (plus AIR and WATER), registered
// as minecraft:<name>; campfires are in the campfires tag, water and lava carry their fluid.
package net.minecraft;

import net.minecraft.class_4970.class_2251;

public final class class_2246 {
    private class_2246() {}

    /**
     * Only these ten blocks are registered; any other vanilla block id is absent here, unlike
     * Minecraft, which registers every vanilla block.
     */
    public static final class_2248 field_10124 = register("air", class_2251.method_9637().air());
    public static final class_2248 field_10340 = register("stone", class_2251.method_9637().strength(1.5f, 6f).method_31710(class_3620.field_16023));
    public static final class_2248 field_10002 = register("redstone_block", class_2251.method_9637().strength(5f, 6f));
    public static final class_2248 field_10036 = register("fire", class_2251.method_9637().noCollision());
    public static final class_2248 field_10092 = register("magma_block", class_2251.method_9637().method_9632(0.5f));
    public static final class_2248 field_10382 = register("water", class_2251.method_9637().fluid(class_3610.WATER));
    public static final class_2248 field_10164 = register("lava", class_2251.method_9637().fluid(class_3610.LAVA));
    public static final class_2248 field_17350 = register("campfire", class_2251.method_9637().method_9632(2f).method_22488());
    public static final class_2248 field_23860 = register("soul_campfire", class_2251.method_9637().method_9632(2f).method_22488());
    public static final class_2248 field_27097 = register("water_cauldron", class_2251.method_9637().method_9632(2f).method_22488());

    static { class_3481.field_21952.add(field_17350, field_23860); }

    private static class_2248 register(String name, class_2251 settings) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(name), new class_2248(settings));
    }
}
