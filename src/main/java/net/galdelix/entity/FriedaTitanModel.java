/*
 * Client-side GeckoLib model that points Attack2TitanEntity rendering at the friedatitan geometry,
 * texture and animation in the galdelix namespace. Geometry and texture never change, but
 * getAnimationResource chooses the animation file on each call.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class FriedaTitanModel extends GeoModel<Attack2TitanEntity> {

    private static final class_2960 MODEL = resource("geo/friedatitan.geo.json");
    private static final class_2960 TEXTURE = resource("textures/entity/friedatitan.png");
    private static final class_2960 ANIMATION = resource("animations/friedatitan.animation.json");

    private static class_2960 resource(String path) {
        return class_2960.method_60655("galdelix", path);
    }

    @Override
    public class_2960 getModelResource(Attack2TitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(Attack2TitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(Attack2TitanEntity animatable) {
        // Only an AttackTitanRockPickup that reports its rock animation as active gets the shared
        // rock animation file. Every other entity keeps the friedatitan one.
        return animatable instanceof AttackTitanRockPickup pickup && pickup.galdelix$isRockAnimationActive()
                ? AttackTitanRockPickup.ROCK_ANIMATION
                : ANIMATION;
    }
}
