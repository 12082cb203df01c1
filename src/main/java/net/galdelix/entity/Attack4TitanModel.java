/*
 * GeckoLib model that gives the titan's geometry, texture and animation resource paths in the
 * mod's namespace. Geometry and texture are fixed. The animation file changes to the rock
 * animation while the entity also implements the rock-pickup interface and reports that animation
 * as active.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for {@link Attack4TitanEntity}.
 */
@Environment(EnvType.CLIENT)
public class Attack4TitanModel extends GeoModel<Attack4TitanEntity> {

    /**
     * Built once and shared by every titan. The assets must exist at these paths.
     */
    private static final class_2960 MODEL     =
        class_2960.method_60655("galdelix", "geo/attack4titan.geo.json");
    private static final class_2960 TEXTURE   =
        class_2960.method_60655("galdelix", "textures/entity/attack4titan.png");
    private static final class_2960 ANIMATION =
        class_2960.method_60655("galdelix", "animations/attack4titan.animation.json");

    @Override public class_2960 getModelResource(Attack4TitanEntity a)     { return MODEL; }
    @Override public class_2960 getTextureResource(Attack4TitanEntity a)   { return TEXTURE; }
    /**
     * The choice is made on each call, so it follows the flag's current state. An entity that is
     * not a rock pickup, or whose flag is off, falls back to the default file.
     */
    @Override public class_2960 getAnimationResource(Attack4TitanEntity a) {
        // While the rock animation is active, use the rock animation file
        // instead of the default one.
        if (a instanceof AttackTitanRockPickup pickup && pickup.galdelix$isRockAnimationActive()) {
            return AttackTitanRockPickup.ROCK_ANIMATION;
        }
        return ANIMATION;
    }
}
