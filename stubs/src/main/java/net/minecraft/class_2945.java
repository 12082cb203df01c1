// Stand-in for Minecraft's DataTracker (class_2945): per-entity synced values keyed by TrackedData.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Ids come from one counter shared by all classes, with the owner ignored, unlike Minecraft's
 * count per entity class.
 */
public class class_2945 {
    private static int nextId;
    private final Map<class_2940<?>, Object> values;

    class_2945(Map<class_2940<?>, Object> values) { this.values = values; }

    public static <T> class_2940<T> method_12791(Class<?> owner, class_2941<T> handler) { return new class_2940<>(nextId++, handler); }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) { return (T) values.get(key); }

    public <T> void method_12778(class_2940<T> key, T value) { values.put(key, value); }

    public boolean has(class_2940<?> key) { return values.containsKey(key); }

    public static class class_9222 {
        private final Map<class_2940<?>, Object> values = new HashMap<>();

        public class_9222(Object owner) {}

        public <T> class_9222 method_56912(class_2940<T> key, T value) { values.put(key, value); return this; }

        public class_2945 build() { return new class_2945(values); }
    }
}
