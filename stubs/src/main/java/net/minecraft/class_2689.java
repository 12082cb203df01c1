// Stand-in for Minecraft's StateManager (class_2689) and its Builder (class_2690): every combination of the
// properties' values as one canonical state each; the default state has every property at its first value.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Properties are not checked here: one added twice is simply listed again, where Minecraft's
 * builder throws an IllegalArgumentException for a duplicate property.
 */
public class class_2689<O, S extends class_2688<O, S>> {
    private final List<S> states = new ArrayList<>();

    private class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.values()) { Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c); m.put(p, v); next.add(m); }
            combos = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> table = new java.util.HashMap<>();
        for (Map<class_2769<?>, Comparable<?>> c : combos) { S s = factory.apply(owner, c); table.put(Map.copyOf(c), s); states.add(s); }
        for (S s : states) s.table = table;
    }

    public S method_11664() { return states.get(0); }

    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) { this.owner = owner; }

        public class_2690<O, S> method_11667(class_2769<?>... ps) { properties.addAll(List.of(ps)); return this; }
        public class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) { return new class_2689<>(owner, properties, factory); }
    }
}
