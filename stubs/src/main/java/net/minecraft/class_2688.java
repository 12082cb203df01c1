// Stand-in for Minecraft's State (class_2688): an owner plus a value per property. States made by a StateManager are
// canonical (with() returns the one state having those values, so == works); others are made with the factory.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * A value the property does not list is not rejected: with() then builds a fresh state through the
 * factory, or returns this state when there is none, where Minecraft throws an
 * IllegalArgumentException.
 */
public abstract class class_2688<O, S> {
    protected final O owner;
    private final Map<class_2769<?>, Comparable<?>> values;
    private final BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory;
    Map<Map<class_2769<?>, Comparable<?>>, S> table;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> values, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        this.owner = owner; this.values = Map.copyOf(values); this.factory = factory;
    }
    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> values) { this(owner, values, null); }

    public O owner() { return owner; }
    public Map<class_2769<?>, Comparable<?>> values() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> p) {
        Object v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + owner);
        return (T) v;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + owner);
        Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        if (table != null && table.containsKey(Map.copyOf(m))) return table.get(Map.copyOf(m));
        return factory != null ? factory.apply(owner, m) : (S) this;
    }

    @Override public String toString() { return owner + (values.isEmpty() ? "" : values.toString()); }
}
