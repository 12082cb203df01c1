// Stand-in for Danny's AoT FemaleTitanRenderer: GeckoLib renderer of the Female Titan; isTransitioning tells whether the
// titan is still forming (texture blend).
package daot;

import net.minecraft.class_2960;
import net.minecraft.class_5617;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FemaleTitanRenderer extends GeoEntityRenderer<FemaleTitanEntity> {
    public FemaleTitanRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(class_2960.method_60655("dannys-aot", "female_titan")));
    }

    public static boolean isTransitioning(FemaleTitanEntity titan, float partialTick) { return DaotCalls.flag(titan, "isTransforming"); }
}
