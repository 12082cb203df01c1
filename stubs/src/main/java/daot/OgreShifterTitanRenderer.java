// Stand-in for Danny's AoT OgreShifterTitanRenderer: GeckoLib renderer of the Ogre shifter titan.
package daot;

import net.minecraft.class_2960;
import net.minecraft.class_5617;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class OgreShifterTitanRenderer extends GeoEntityRenderer<OgreShifterTitanEntity> {
    public OgreShifterTitanRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<>(class_2960.method_60655("dannys-aot", "ogre_shifter_titan")));
    }
}
