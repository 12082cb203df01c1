// Stand-in for Minecraft's Selectable (class_6379): a narratable/selectable screen element (marker here).
package net.minecraft;

public interface class_6379 {
}
