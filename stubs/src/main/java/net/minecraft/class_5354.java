// Stand-in for Minecraft's Angerable (class_5354): a mob that can be angry at a target.
package net.minecraft;

public interface class_5354 {
    class_1309 method_5968();
}
