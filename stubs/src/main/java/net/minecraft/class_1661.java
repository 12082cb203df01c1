// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots (0-8 hotbar), 4 armor, 1 off hand; insert and
// contains as in the game (merge into equal stacks, then first empty slot).
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public class class_1661 implements class_1263 {
    public final class_1657 player;
    public final List<class_1799> field_7547 = Arrays.asList(filled(36));
    public final List<class_1799> armor = Arrays.asList(filled(4));
    public final List<class_1799> offHand = Arrays.asList(filled(1));
    public int field_7545;
    public int changeCount;

    public class_1661(class_1657 player) { this.player = player; }

    private static class_1799[] filled(int n) {
        class_1799[] a = new class_1799[n];
        Arrays.fill(a, class_1799.field_8037);
        return a;
    }

    private List<class_1799> listOf(int slot) { return slot < 36 ? field_7547 : slot < 40 ? armor : offHand; }

    private int indexOf(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : 0; }

    @Override public int method_5439() { return 41; }

    @Override public class_1799 method_5438(int slot) { return slot < 0 || slot >= 41 ? class_1799.field_8037 : listOf(slot).get(indexOf(slot)); }

    public void setStack(int slot, class_1799 stack) { listOf(slot).set(indexOf(slot), stack); }

    @Override public void method_5431() { changeCount++; }

    public class_1799 getMainHandStack() { return field_7547.get(field_7545); }

    public boolean method_7379(class_1799 stack) {
        for (int i = 0; i < 41; i++) {
            class_1799 s = method_5438(i);
            if (!s.method_7960() && class_1799.method_31577(s, stack)) return true;
        }
        return false;
    }

    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        // Merging scans main slots 0 to 35 in order; Minecraft tries the selected slot and the off
        // hand before the rest.
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            class_1799 s = field_7547.get(i);
            if (!s.method_7960() && class_1799.method_31577(s, stack) && s.method_7947() < s.method_7914()) {
                int n = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                s.method_7933(n);
                stack.method_7934(n);
            }
        }
        for (int i = 0; i < 36 && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                field_7547.set(i, stack.method_7972());
                stack.method_7934(stack.method_7947());
            }
        }
        method_5431();
        return stack.method_7960();
    }
}
