/*
 * Points GeckoLib at the Founding Titan's geometry, texture and animation files in the galdelix
 * namespace. The model and texture never change. The animation file switches to the rock set while
 * the entity also implements the rock-pickup interface and reports its rock animation as active.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class FoundingTitanModel extends GeoModel<FoundingTitanEntity> {
    private static final class_2960 MODEL =
        class_2960.method_60655("galdelix", "geo/foundingtitan.geo.json");
    private static final class_2960 TEXTURE =
        class_2960.method_60655("galdelix", "textures/entity/foundingtitan.png");
    private static final class_2960 ANIMATION =
        class_2960.method_60655("galdelix", "animations/foundingtitan.animation.json");

    @Override
    public class_2960 getModelResource(FoundingTitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(FoundingTitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(FoundingTitanEntity animatable) {
        // Use the rock animation set while a rock pickup animation is active
        if (animatable instanceof AttackTitanRockPickup rockPickup
                && rockPickup.galdelix$isRockAnimationActive()) {
            return AttackTitanRockPickup.ROCK_ANIMATION;
        }
        return ANIMATION;
    }
}
