// Stand-in helper (no Danny's AoT counterpart): a GeckoLib-rendered armor item (cloak, ODM boots) whose armor
// renderer is made on first use by the render provider it hands out.
package daot;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_572;
import net.minecraft.class_6880;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class GeoArmorItem extends class_1738 implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final Supplier<GeoArmorRenderer<?>> rendererFactory;

    protected GeoArmorItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 settings, Supplier<GeoArmorRenderer<?>> rendererFactory) {
        super(material, type, settings);
        this.rendererFactory = rendererFactory;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GeoArmorRenderer<?> renderer;

            @Override
            public <T extends class_1309> class_572<?> getGeoArmorRenderer(T entity, class_1799 stack, class_1304 slot, class_572<T> original) {
                if (renderer == null) renderer = rendererFactory.get();
                renderer.prepForRender(entity, stack, slot, original);
                return renderer;
            }
        });
    }
}
