// Stand-in for Minecraft's ArmorItem (class_1738) and ArmorItem.Type (class_8051): an item worn in one armor slot;
// using it equips it when that slot is empty.
package net.minecraft;

public class class_1738 extends class_1792 {
    protected final class_6880<class_1741> material;
    protected final class_8051 type;

    public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    public class_6880<class_1741> getMaterial() { return material; }
    public class_8051 getType() { return type; }
    public int getProtection() { return material.comp_349().defense(type); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Fails if the slot is occupied; the game swaps armor there.
        if (!user.method_6118(type.slot()).method_7960()) return class_1271.method_22431(stack);
        user.method_5673(type.slot(), stack.method_7972());
        // Emptied even in creative, where the game keeps it.
        stack.setCount(0);
        return class_1271.method_22427(stack);
    }

    public enum class_8051 {
        field_41934(class_1304.field_6169), field_41935(class_1304.field_6174), field_41936(class_1304.field_6172),
        field_41937(class_1304.field_6166);

        private final class_1304 slot;

        class_8051(class_1304 slot) { this.slot = slot; }

        public class_1304 slot() { return slot; }
    }
}
