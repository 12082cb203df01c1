// Stand-in for Minecraft's ComponentType (class_9331): the key of one item component. ItemStack keeps its components
// in a map keyed by these objects (identity); the codec is not kept.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9331<T> {
    private final String name;

    public class_9331(String name) { this.name = name; }

    public static <T> class_9332<T> method_57873() { return new class_9332<>(); }

    @Override public String toString() { return name; }

    public static final class class_9332<T> {
        public class_9332<T> method_57881(Codec<T> c) { return this; }
        public class_9331<T> method_57880() { return new class_9331<>("custom_component"); }
    }
}
