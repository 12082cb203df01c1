// Stand-in for Minecraft's EntityAttributeInstance (class_1324): base value plus modifiers of one attribute on one entity.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    public final class_6880<class_1320> attribute;
    private double base;
    public final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    public class_1324(class_6880<class_1320> attribute, double base) { this.attribute = attribute; this.base = base; }

    public double getBaseValue() { return base; }

    public void method_6192(double value) { base = value; }

    /**
     * An id already present is silently replaced here; Minecraft throws IllegalArgumentException
     * when that modifier is already applied.
     */
    public void method_26835(class_1322 modifier) { modifiers.put(modifier.id(), modifier); }

    public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }

    public double getValue() {
        double v = base;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6328) v += m.value();
        double r = v;
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6330) r += v * m.value();
        for (class_1322 m : modifiers.values()) if (m.operation() == class_1322.class_1323.field_6331) r *= 1.0 + m.value();
        return attribute.comp_349().clamp(r);
    }
}
