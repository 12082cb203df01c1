// Stand-in for Minecraft's NbtComponent (class_9279): custom NBT data of an item stack (a private copy of a compound).
package net.minecraft;

import java.util.function.Consumer;

public final class class_9279 {
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) { this.nbt = nbt; }

    public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt.method_10553()); }
    /** Applies f to a copy of the stack's component compound (empty when absent) and stores the result back. */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, Consumer<class_2487> f) {
        class_9279 cur = stack.method_57824(type);
        class_2487 nbt = cur == null ? new class_2487() : cur.method_57461();
        f.accept(nbt);
        // An empty compound is still stored here as a component. Minecraft removes the component
        // instead.
        stack.method_57379(type, new class_9279(nbt));
    }

    public class_2487 method_57461() { return nbt.method_10553(); }
    @Override public boolean equals(Object o) { return o instanceof class_9279 c && c.nbt.equals(nbt); }
    @Override public int hashCode() { return nbt.hashCode(); }
    @Override public String toString() { return nbt.toString(); }
}
