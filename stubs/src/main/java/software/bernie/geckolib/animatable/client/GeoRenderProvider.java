// Stand-in for GeckoLib's GeoRenderProvider: gives an item's GeckoLib armor/item renderer.
package software.bernie.geckolib.animatable.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_572;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {};
    Map<class_1792, GeoRenderProvider> PROVIDERS = new HashMap<>();

    default GeoItemRenderer<?> getGeoItemRenderer() { return null; }

    default <T extends class_1309> class_572<?> getGeoArmorRenderer(T livingEntity, class_1799 itemStack, class_1304 equipmentSlot, class_572<T> original) {
        return null;
    }

    /** Host hook: the provider an item's createGeoRenderer hands out (DEFAULT for other items). */
    static GeoRenderProvider of(class_1799 stack) {
        class_1792 item = stack.method_7909();
        GeoRenderProvider cached = PROVIDERS.get(item);
        if (cached != null) return cached;
        GeoRenderProvider[] found = {DEFAULT};
        if (item instanceof GeoItem geo) geo.createGeoRenderer(p -> found[0] = p);
        if (found[0] != DEFAULT) PROVIDERS.put(item, found[0]);
        return found[0];
    }
}
