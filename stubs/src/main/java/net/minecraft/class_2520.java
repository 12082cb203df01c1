// Stand-in for Minecraft's NbtElement (class_2520): what NbtCompound.put and NbtList hold (compounds and lists).
package net.minecraft;

public interface class_2520 {
    /** A deep copy. */
    class_2520 copyElement();
}
