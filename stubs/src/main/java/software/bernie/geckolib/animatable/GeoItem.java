// Stand-in for GeckoLib's GeoItem: an animatable item; each stack gets its own instance id.
package software.bernie.geckolib.animatable;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.class_1799;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    Map<class_1799, Long> STACK_IDS = new WeakHashMap<>();
    AtomicLong NEXT_ID = new AtomicLong(1);

    /**
     * GeckoLib stores this id on the stack as a data component; here the first call for a stack
     * numbers it, starting from 1.
     */
    static long getId(class_1799 stack) {
        synchronized (STACK_IDS) {
            return STACK_IDS.computeIfAbsent(stack, s -> NEXT_ID.getAndIncrement());
        }
    }

    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {}

    @Override
    default double getTick(Object stack) { return 0; }
}
