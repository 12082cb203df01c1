// Stand-in for Minecraft's Item (class_1792) with Item.Settings (class_1793) and Item.TooltipContext (class_9635):
// a max stack size, an optional food component, the attribute modifiers it gives while held in the main hand, and the
// overridable use/tooltip hooks with plain defaults (a food item is eaten at once when used).
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_1792 {
    private final int maxCount;
    private final class_4174 food;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.food = settings.food;
    }

    public int getMaxCount() { return maxCount; }
    public class_4174 food() { return food; }

    /** "item.<namespace>.<path>" from the item registry ("item.unregistered" if not registered). */
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832();
    }

    /** The attribute modifiers the item gives while held in the main hand (its attribute-modifiers component); none. */
    public Map<class_6880<class_1320>, class_1322> mainHandModifiers() { return Map.of(); }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (food == null) return class_1271.method_22430(stack);
        return class_1271.method_22427(user.method_18866(world, stack, food));
    }

    public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }

    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) { return class_1269.field_5811; }

    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {}

    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) { return false; }

    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {}

    @Override public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class class_1793 {
        int maxCount = 64;
        class_4174 food;

        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
        public class_1793 method_19265(class_4174 food) { this.food = food; return this; }
    }

    public interface class_9635 {
        class_9635 DEFAULT = new class_9635() {};
    }
}
