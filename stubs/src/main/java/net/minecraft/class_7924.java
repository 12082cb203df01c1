// Stand-in for Minecraft's RegistryKeys (class_7924): keys of the registries the sources name.
package net.minecraft;

/**
 * Holds only seven registry keys, each built from an id; Minecraft's RegistryKeys defines many
 * more.
 */
public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(class_2960.method_60656("dimension"));
    public static final class_5321<class_2378<class_52>> field_50079 = class_5321.ofRegistry(class_2960.method_60656("loot_table"));
    public static final class_5321<class_2378<class_2248>> BLOCK = class_5321.ofRegistry(class_2960.method_60656("block"));
    public static final class_5321<class_2378<class_1792>> ITEM = class_5321.ofRegistry(class_2960.method_60656("item"));
    public static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE = class_5321.ofRegistry(class_2960.method_60656("entity_type"));
    public static final class_5321<class_2378<class_3414>> SOUND_EVENT = class_5321.ofRegistry(class_2960.method_60656("sound_event"));
    public static final class_5321<class_2378<class_2396<?>>> PARTICLE_TYPE = class_5321.ofRegistry(class_2960.method_60656("particle_type"));
}
