// Stand-in for Minecraft's LootableContainerBlockEntity (class_2621): a container block entity with item slots and
// the loot table (and seed) it will be filled from.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_2621 extends class_2586 implements class_8934 {
    private final List<class_1799> slots;
    private class_5321<class_52> lootTable;
    private long lootTableSeed;

    public class_2621(class_2338 pos, class_2680 state, int size) {
        super(pos, state);
        class_1799[] empty = new class_1799[size];
        Arrays.fill(empty, class_1799.field_8037);
        this.slots = Arrays.asList(empty);
    }

    @Override public int method_5439() { return slots.size(); }
    @Override public class_1799 method_5438(int slot) { return slots.get(slot); }
    public void setStack(int slot, class_1799 stack) { slots.set(slot, stack); method_5431(); }

    @Override public class_5321<class_52> method_54869() { return lootTable; }
    @Override public long method_54870() { return lootTableSeed; }

    @Override
    public void method_54867(class_5321<class_52> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
        method_5431();
    }
}
