// Stand-in for Fabric API's EntityRendererRegistry: keeps the renderer factory of each entity type, so the host can
// build each renderer once (with H5's EntityRendererFactory.Context).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public final class EntityRendererRegistry {
    private EntityRendererRegistry() {}

    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

    public static <E extends class_1297> void register(class_1299<? extends E> entityType, class_5617<E> factory) {
        FACTORIES.put(entityType, factory);
    }

    public static Map<class_1299<?>, class_5617<?>> factories() { return Collections.unmodifiableMap(FACTORIES); }

    /** Builds the renderer registered for a type (null if none). */
    public static class_897<?> create(class_1299<?> type, class_5617.class_5618 context) {
        class_5617<?> factory = FACTORIES.get(type);
        return factory == null ? null : factory.method_32166(context);
    }
}
