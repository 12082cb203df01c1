// Stand-in for Minecraft's DefaultAttributeRegistry (class_5135): default attributes per entity type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5135 {
    private static final Map<class_1299<?>, class_5132> DEFAULTS = new HashMap<>();

    static {
        // Only these four entity types have defaults here, so method_26873 gives null for others
        // unless register adds them.
        DEFAULTS.put(class_1299.field_6097, class_1657.createPlayerAttributes().method_26866());
        DEFAULTS.put(class_1299.field_6131, class_1309.createLivingAttributes().method_26866());
        DEFAULTS.put(class_1299.field_6077, class_1308.method_26828().method_26868(class_5134.field_23719, 0.5).method_26868(class_5134.field_23717, 48.0).method_26866());
        DEFAULTS.put(class_1299.field_6139, class_1308.method_26828().method_26868(class_5134.field_23716, 53.0).method_26868(class_5134.field_23719, 0.225).method_26866());
    }

    public static class_5132 method_26873(class_1299<?> type) { return DEFAULTS.get(type); }

    // host hook: FabricDefaultAttributeRegistry.register puts a type's defaults here
    public static void register(class_1299<?> type, class_5132 container) { DEFAULTS.put(type, container); }

    public static boolean hasDefinitionFor(class_1299<?> type) { return DEFAULTS.containsKey(type); }
}
