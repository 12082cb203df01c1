// Stand-in for Minecraft's ItemGroups (class_7706): registry keys of the vanilla creative tabs the sources name.
package net.minecraft;

public final class class_7706 {
    private class_7706() {}

    private static final class_5321<class_2378<class_1761>> ITEM_GROUP = class_5321.ofRegistry(class_2960.method_60656("item_group"));

    public static final class_5321<class_1761> field_40202 = key("combat");
    public static final class_5321<class_1761> field_41060 = key("tools_and_utilities");
    public static final class_5321<class_1761> field_40205 = key("spawn_eggs");

    private static class_5321<class_1761> key(String name) { return class_5321.method_29179(ITEM_GROUP, class_2960.method_60656(name)); }
}
