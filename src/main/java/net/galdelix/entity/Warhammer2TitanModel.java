/*
 * Supplies GeckoLib resources for Warhammer2TitanEntity. The texture and animation files are
 * fixed, while the geometry file comes from WarhammerWeaponModels.model, given the titan, the key
 * variant2 and the default geometry. After the standard custom-animation step,
 * WarhammerWeaponModels.pose is applied to the titan and this model.
 */
package net.galdelix.entity;

import net.minecraft.class_2960;
import net.galdelix.client.WarhammerWeaponModels;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class Warhammer2TitanModel extends GeoModel<Warhammer2TitanEntity> {

    @Override
    public void setCustomAnimations(Warhammer2TitanEntity titan, long instanceId, AnimationState<Warhammer2TitanEntity> state) {
        super.setCustomAnimations(titan, instanceId, state);

        // Runs after super, so its changes are applied on top of the base animation handling.
        WarhammerWeaponModels.pose(titan, this);
    }

    private static final class_2960 MODEL =
            class_2960.method_60655("galdelix", "geo/warhammer2titan.geo.json");
    private static final class_2960 TEXTURE =
            class_2960.method_60655("galdelix", "textures/entity/warhammer2titan.png");
    private static final class_2960 ANIMATION =
            class_2960.method_60655("galdelix", "animations/warhammer2titan.animation.json");

    @Override
    public class_2960 getModelResource(Warhammer2TitanEntity animatable) {
        // The location returned here can differ per titan; MODEL is only passed in as an argument.
        return WarhammerWeaponModels.model(animatable, "variant2", MODEL);
    }

    @Override
    public class_2960 getTextureResource(Warhammer2TitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(Warhammer2TitanEntity animatable) {
        return ANIMATION;
    }
}
