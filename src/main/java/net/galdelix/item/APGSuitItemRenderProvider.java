/*
 * Supplies the suit's GeckoLib armor renderer: the first request builds it, and every later
 * request gets that same instance, whatever entity, stack, slot or original model is passed.
 */
package net.galdelix.item;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_572;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** The APG suit's armor renderer, on GeckoLib's default item model paths for "galdelix:apg_suit". */
@Environment(EnvType.CLIENT)
public class APGSuitItemRenderProvider implements GeoRenderProvider {
    /**
     * Null until the first request, then owned and reused by this provider; the method's arguments
     * never affect it.
     */
    private GeoArmorRenderer<APGSuitItem> renderer;

    @Override
    public <T extends class_1309> class_572<?> getGeoArmorRenderer(T livingEntity, class_1799 itemStack,
                                                                   class_1304 equipmentSlot, class_572<T> original) {
        if (renderer == null) {
            renderer = new GeoArmorRenderer<>(new DefaultedItemGeoModel<>(class_2960.method_60655("galdelix", "apg_suit")));
        }
        return renderer;
    }
}
