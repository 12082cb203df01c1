// Stand-in for Minecraft's LootableInventory (class_8934): an inventory filled from a loot table (key + seed).
package net.minecraft;

public interface class_8934 extends class_1263 {
    class_5321<class_52> method_54869();

    long method_54870();

    void method_54867(class_5321<class_52> lootTable, long seed);
}
