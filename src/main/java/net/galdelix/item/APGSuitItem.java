/*
 * Makes the suit armor item a GeckoLib animatable that keeps one instance cache, registers no
 * animation controllers and gets its renderer from client code. createGeoRenderer forwards
 * GeckoLib's consumer to the static clientRendererConsumer hook, so no render provider is supplied
 * until that hook is assigned.
 */
package net.galdelix.item;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_6880;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** The APG suit (chestplate and boots), worn as ODM gear and drawn by its GeckoLib armor renderer. */
public class APGSuitItem extends class_1738 implements GeoItem {
    /**
     * Assigned by client code, so this class never names a client-only renderer; while it is null,
     * createGeoRenderer does nothing.
     */
    public static Consumer<Consumer<GeoRenderProvider>> clientRendererConsumer = null;

    /**
     * Created once per item object; GeckoLib reads it back through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public APGSuitItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 properties) {
        super(material, type, properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Environment(EnvType.CLIENT)
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        if (clientRendererConsumer != null) {
            clientRendererConsumer.accept(consumer);
        }
    }
}
