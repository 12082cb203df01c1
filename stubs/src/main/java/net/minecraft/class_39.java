// Stand-in for Minecraft's LootTables (class_39): keys of the village chest loot tables the sources name.
package net.minecraft;

public final class class_39 {
    private class_39() {}

    public static final class_5321<class_52> field_434 = key("chests/village/village_weaponsmith");
    public static final class_5321<class_52> field_16748 = key("chests/village/village_plains_house");
    public static final class_5321<class_52> field_17107 = key("chests/village/village_toolsmith");

    private static class_5321<class_52> key(String path) { return class_5321.method_29179(class_7924.field_50079, class_2960.method_60656(path)); }
}
