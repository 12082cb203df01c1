// Stand-in for Danny's AoT CloakItem: the Survey Corps cloak (chest armor, GeckoLib-rendered; skin name in DannysAot.CLOAK_SKIN).
// renderAsTitan / titanInMotion are render flags set per frame by the cloak renderer.
package daot;

import java.util.function.Consumer;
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
import software.bernie.geckolib.util.GeckoLibUtil;

public class CloakItem extends class_1738 implements GeoItem {
    public static boolean renderAsTitan;
    public static boolean titanInMotion;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public CloakItem(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 settings) {
        super(material, type, settings);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private CloakRenderer renderer;

            @Override
            public <T extends class_1309> class_572<?> getGeoArmorRenderer(T entity, class_1799 stack, class_1304 slot, class_572<T> original) {
                if (renderer == null) renderer = new CloakRenderer();
                renderer.prepForRender(entity, stack, slot, original);
                return renderer;
            }
        });
    }
}
