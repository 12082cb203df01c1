// Stand-in for Minecraft's TrackedDataHandler (class_2941): the value kind of a tracked data entry.
package net.minecraft;

public final class class_2941<T> {
    public final String name;

    public class_2941(String name) { this.name = name; }
}
