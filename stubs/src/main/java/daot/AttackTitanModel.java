// Stand-in for Danny's AoT AttackTitanModel: GeckoLib model of the Attack Titan (asset locations only).
package daot;

import net.minecraft.class_2960;
import software.bernie.geckolib.model.GeoModel;

public class AttackTitanModel extends GeoModel<AttackTitanEntity> {
    @Override
    public class_2960 getModelResource(AttackTitanEntity animatable) { return class_2960.method_60655("dannys-aot", "geo/attack_titan.geo.json"); }

    @Override
    public class_2960 getTextureResource(AttackTitanEntity animatable) { return class_2960.method_60655("dannys-aot", "textures/entity/attack_titan.png"); }

    @Override
    public class_2960 getAnimationResource(AttackTitanEntity animatable) { return class_2960.method_60655("dannys-aot", "animations/attack_titan.animation.json"); }
}
