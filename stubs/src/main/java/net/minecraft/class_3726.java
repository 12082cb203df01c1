// Stand-in for Minecraft's ShapeContext (class_3726): who asks for a block shape (only the "absent" context exists).
package net.minecraft;

public interface class_3726 {
    class_3726 ABSENT = new class_3726() {};
}
