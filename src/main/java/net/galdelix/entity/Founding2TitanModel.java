/*
 * Supplies the titan's GeckoLib resources: fixed model and texture locations under the galdelix
 * namespace, plus an animation file chosen for each call. The default animation file is replaced
 * by the rock animation set only while the entity implements AttackTitanRockPickup and reports a
 * rock animation as active.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class Founding2TitanModel extends GeoModel<Founding2TitanEntity> {

    private static final class_2960 MODEL =
            class_2960.method_60655("galdelix", "geo/founding2titan.geo.json");

    private static final class_2960 TEXTURE =
            class_2960.method_60655("galdelix", "textures/entity/founding2titan.png");

    private static final class_2960 ANIMATION =
            class_2960.method_60655("galdelix", "animations/founding2titan.animation.json");

    @Override
    public class_2960 getModelResource(Founding2TitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(Founding2TitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(Founding2TitanEntity animatable) {

        // Use the rock animation file while a rock animation is active
        if (animatable instanceof AttackTitanRockPickup m && m.galdelix$isRockAnimationActive()) {
            return AttackTitanRockPickup.ROCK_ANIMATION;
        }
        // Titans that don't implement AttackTitanRockPickup, or that have no active rock
        // animation, fall through to the default animation file.
        return ANIMATION;
    }
}
