// Stand-in for Minecraft's Inventory (class_1263): slots of item stacks.
package net.minecraft;

public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    void method_5431();
}
