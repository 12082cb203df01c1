// Stand-in for Minecraft's Property (class_2769): a named block-state property with its possible values.
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    public class_2769(String name, List<T> values) { this.name = name; this.values = List.copyOf(values); }

    public static <E extends Enum<E>> class_2769<E> ofEnum(String name, Class<E> type) { return new class_2769<>(name, List.of(type.getEnumConstants())); }

    public String name() { return name; }
    public List<T> values() { return values; }
    @Override public String toString() { return name; }
}
