// Stand-in for Minecraft's TagKey (class_6862): a tag id plus the set of members it holds (filled by whoever owns
// the members, e.g. `class_3481.field_16443.add(bedBlock)`); membership is answered by contains().
package net.minecraft;

import java.util.Collections;
import java.util.Set;

public final class class_6862<T> {
    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;
    private final Set<Object> members = Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) { this.registry = registry; this.id = id; }

    public static <T> class_6862<T> of(class_5321<? extends class_2378<T>> registry, class_2960 id) { return new class_6862<>(registry, id); }

    public class_2960 id() { return id; }
    @SafeVarargs public final class_6862<T> add(T... values) { Collections.addAll(members, values); return this; }
    public boolean contains(Object value) { return members.contains(value); }
    @Override public String toString() { return "TagKey[" + registry.method_29177() + " / " + id + "]"; }
}
