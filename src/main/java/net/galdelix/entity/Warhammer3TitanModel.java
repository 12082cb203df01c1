/*
 * Supplies GeckoLib resources for Warhammer3TitanEntity: a fixed texture and animation file, and a
 * geometry file chosen by WarhammerWeaponModels from the titan and a variant key.
 */
package net.galdelix.entity;

import net.minecraft.class_2960;
import net.galdelix.client.WarhammerWeaponModels;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class Warhammer3TitanModel extends GeoModel<Warhammer3TitanEntity> {

    @Override
    public void setCustomAnimations(Warhammer3TitanEntity titan, long instanceId, AnimationState<Warhammer3TitanEntity> state) {
        super.setCustomAnimations(titan, instanceId, state);
        // Called after the base custom animations, so the weapon posing from WarhammerWeaponModels
        // is applied on top of them.
        WarhammerWeaponModels.pose(titan, this);
    }

    private static final class_2960 MODEL =
            class_2960.method_60655("galdelix", "geo/warhammer3titan.geo.json");

    private static final class_2960 TEXTURE =
            class_2960.method_60655("galdelix", "textures/entity/warhammer3titan.png");

    private static final class_2960 ANIMATION =
            class_2960.method_60655("galdelix", "animations/warhammer3titan.animation.json");

    @Override
    public class_2960 getModelResource(Warhammer3TitanEntity animatable) {
        // MODEL is passed with the "variant3" key, so which geometry is used for this titan
        // depends on WarhammerWeaponModels.
        return WarhammerWeaponModels.model(animatable, "variant3", MODEL);
    }

    @Override
    public class_2960 getTextureResource(Warhammer3TitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(Warhammer3TitanEntity animatable) {
        return ANIMATION;
    }
}
