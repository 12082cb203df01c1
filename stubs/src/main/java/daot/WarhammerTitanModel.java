// Stand-in for Danny's AoT WarhammerTitanModel: GeckoLib model of the War Hammer Titan (asset locations; no custom bone animation).
package daot;

import net.minecraft.class_2960;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class WarhammerTitanModel extends GeoModel<WarhammerTitanEntity> {
    @Override
    public class_2960 getModelResource(WarhammerTitanEntity animatable) { return class_2960.method_60655("dannys-aot", "geo/warhammer_titan.geo.json"); }

    @Override
    public class_2960 getTextureResource(WarhammerTitanEntity animatable) { return class_2960.method_60655("dannys-aot", "textures/entity/warhammer_titan.png"); }

    @Override
    public class_2960 getAnimationResource(WarhammerTitanEntity animatable) { return class_2960.method_60655("dannys-aot", "animations/warhammer_titan.animation.json"); }

    @Override
    public void setCustomAnimations(WarhammerTitanEntity animatable, long instanceId, AnimationState<WarhammerTitanEntity> state) {}
}
