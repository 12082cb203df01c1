// Stand-in for Danny's AoT BeastTitanRenderer: GeckoLib renderer of the Beast Titan.
package daot;

import net.minecraft.class_2960;
import net.minecraft.class_5617;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class BeastTitanRenderer extends GeoEntityRenderer<BeastTitanEntity> {
    public BeastTitanRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(class_2960.method_60655("dannys-aot", "beast_titan")));
    }
}
