// Stand-in for Minecraft's Registry (class_2378): objects kept by id, in registration order. A defaulted registry
// (item, block, entity type) answers its default id / default value for unknown values / ids, as Minecraft's does.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final class_2960 defaultId;

    public class_2378(class_5321<? extends class_2378<T>> key) { this(key, null); }
    public class_2378(class_5321<? extends class_2378<T>> key, class_2960 defaultId) { this.key = key; this.defaultId = defaultId; }

    /** Keeps value under id (replacing any previous one) and returns it. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        V old = registry.byId.put(id, value);
        if (old != null) registry.ids.remove(old);
        registry.ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) { return ids.getOrDefault(value, defaultId); }
    public T method_10223(class_2960 id) { T v = byId.get(id); return v != null || defaultId == null ? v : byId.get(defaultId); }
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    public class_5321<? extends class_2378<T>> getKey() { return key; }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
