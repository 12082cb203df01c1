/*
 * Gun item tied to one GunDefinition, fixed at construction and read by getDefinition. It keeps a
 * GeckoLib instance cache, registers no controllers, and gets its renderer from a static hook that
 * client code assigns; the hook receives the item itself as well as GeckoLib's consumer, so a
 * single provider can choose assets per gun.
 */
package net.galdelix.item;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A firearm item, drawn with GeckoLib from its definition's model. */
public class GunItem extends class_1792 implements GeoItem {
    /**
     * Null leaves createGeoRenderer doing nothing, so no renderer is supplied.
     */
    public static BiConsumer<GunItem, Consumer<GeoRenderProvider>> clientRendererConsumer = null;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Drives the asset names that GunItemRenderProvider builds.
     */
    private final GunDefinition definition;

    public GunItem(GunDefinition definition, class_1792.class_1793 properties) {
        super(properties);
        this.definition = definition;
    }

    public GunDefinition getDefinition() {
        return definition;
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
            clientRendererConsumer.accept(this, consumer);
        }
    }
}
