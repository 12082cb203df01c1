// Stand-in for Minecraft's ServerEntityManager (class_5579): entities of a server world filed in sections by the
// chunk they were added in. method_31825 hands each entity of one chunk's section to an action (as saving does).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class class_5579<T extends class_5568> {
    private final Map<Long, class_5572<T>> sections = new HashMap<>();

    private static long key(class_1923 c) { return (long) c.x << 32 | (c.z & 0xFFFFFFFFL); }

    public void add(T e) { sections.computeIfAbsent(key(new class_1923(e.method_24515())), k -> new class_5572<>()).add(e); }

    public void remove(T e) { sections.values().removeIf(s -> s.remove(e) && s.isEmpty()); }

    /** Runs action on every entity of the section of chunk pos; false if there is none. */
    public boolean method_31825(class_1923 pos, Consumer<T> action) {
        class_5572<T> section = sections.get(key(pos));
        if (section == null) return false;
        section.method_31766().forEach(action);
        return true;
    }
}
