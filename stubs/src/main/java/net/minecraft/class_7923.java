// Stand-in for Minecraft's Registries (class_7923): the registries the sources and stand-ins use. Vanilla objects are
// registered by their owners (Items, Blocks, EntityType, SoundEvents, ParticleTypes) when those classes load.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.BLOCK, class_2960.method_60656("air"));
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.ENTITY_TYPE, class_2960.method_60656("pig"));
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.ITEM, class_2960.method_60656("air"));
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_7924.SOUND_EVENT);
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>(class_7924.PARTICLE_TYPE);
}
