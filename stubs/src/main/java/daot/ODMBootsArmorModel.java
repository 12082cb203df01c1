// Stand-in for Danny's AoT ODMBootsArmorModel: GeckoLib model of the ODM boots (asset locations only).
package daot;

import net.minecraft.class_2960;
import software.bernie.geckolib.model.GeoModel;

public class ODMBootsArmorModel extends GeoModel<ODMBootsItem> {
    @Override
    public class_2960 getModelResource(ODMBootsItem animatable) { return class_2960.method_60655("dannys-aot", "geo/odm_boots.geo.json"); }

    @Override
    public class_2960 getTextureResource(ODMBootsItem animatable) { return class_2960.method_60655("dannys-aot", "textures/armor/odm_boots.png"); }

    @Override
    public class_2960 getAnimationResource(ODMBootsItem animatable) { return class_2960.method_60655("dannys-aot", "animations/odm_boots.animation.json"); }
}
