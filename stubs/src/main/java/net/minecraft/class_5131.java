// Stand-in for Minecraft's AttributeContainer (class_5131): the attribute instances of one living entity.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5131 {
    public final Map<class_6880<class_1320>, class_1324> instances = new LinkedHashMap<>();

    public class_5131(class_5132 defaults) { defaults.bases.forEach((a, v) -> instances.put(a, new class_1324(a, v))); }

    public class_1324 get(class_6880<class_1320> attribute) { return instances.get(attribute); }

    public double value(class_6880<class_1320> attribute) {
        class_1324 i = instances.get(attribute);
        // A missing attribute gives its fallback here; Minecraft's container throws.
        return i != null ? i.getValue() : attribute.comp_349().fallback;
    }
}
