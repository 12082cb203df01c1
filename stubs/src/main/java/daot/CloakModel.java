// Stand-in for Danny's AoT CloakModel: GeckoLib model of the cloak; currentHoodUp picks the hood-up variant.
package daot;

import net.minecraft.class_2960;
import software.bernie.geckolib.model.GeoModel;

public class CloakModel extends GeoModel<CloakItem> {
    boolean currentHoodUp;

    private String asset() { return currentHoodUp ? "cloak_hood" : "cloak"; }

    @Override
    public class_2960 getModelResource(CloakItem animatable) { return class_2960.method_60655("dannys-aot", "geo/" + asset() + ".geo.json"); }

    @Override
    public class_2960 getTextureResource(CloakItem animatable) { return class_2960.method_60655("dannys-aot", "textures/armor/" + asset() + ".png"); }

    @Override
    public class_2960 getAnimationResource(CloakItem animatable) { return class_2960.method_60655("dannys-aot", "animations/cloak.animation.json"); }
}
