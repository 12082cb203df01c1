// Stand-in for Minecraft's NbtList (class_2499): a list of NBT elements.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    /** The compound at index i, or an empty compound. */
    public class_2487 method_10602(int i) { return i >= 0 && i < size() && get(i) instanceof class_2487 c ? c : new class_2487(); }

    @Override public class_2499 copyElement() {
        class_2499 l = new class_2499();
        for (class_2520 e : this) l.add(e.copyElement());
        return l;
    }
}
