// Stand-in for Minecraft's RegistryEntry (class_6880): a reference to a (registered) value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** A direct entry holding value. */
    static <T> class_6880<T> of(T value) { return () -> value; }
    static <T> class_6880<T> method_40223(T value) { return of(value); }
}
