// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and data components (keyed by class_9331 objects;
// custom NBT lives in the CUSTOM_DATA component, class_9334.field_49628). EMPTY is an AIR stack of 0 and ignores writes.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    private final class_1792 item;
    private int count;
    /**
     * Starts empty, unlike the game's stack, whose components include the item's defaults; a get
     * here returns null until set.
     */
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }

    public class_1799(class_1792 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item;
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    public int method_7947() { return method_7960() ? 0 : count; }
    public void setCount(int count) { if (this != field_8037) this.count = count; }
    public void method_7933(int amount) { setCount(count + amount); }
    public void method_7934(int amount) { setCount(count - amount); }
    /**
     * Reads the item's setting; the game reads the stack's max-stack-size component.
     */
    public int method_7914() { return item.getMaxCount(); }

    public class_2561 method_7964() { return class_2561.method_43471(method_7909().getTranslationKey()); }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public boolean contains(class_9331<?> type) { return components.containsKey(type); }
    public Map<class_9331<?>, Object> components() { return components; }

    public class_1799 method_7972() { return method_46651(count); }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean method_7984(class_1799 a, class_1799 b) { return a.method_7909() == b.method_7909(); }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }

    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    @Override public String toString() { return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + components); }
}
