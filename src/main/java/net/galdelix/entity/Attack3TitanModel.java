/*
 * Supplies GeckoLib with fixed model, texture and animation locations in the galdelix namespace.
 * The model and texture never change. The animation file switches to a separate rock resource
 * while the entity is an AttackTitanRockPickup with its rock animation active, and is the default
 * file otherwise.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class Attack3TitanModel extends GeoModel<Attack3TitanEntity> {

    /**
     * Each location is built once and shared by every titan instance.
     */
    private static final class_2960 MODEL =
            class_2960.method_60655("galdelix", "geo/attack3titan.geo.json");

    private static final class_2960 TEXTURE =
            class_2960.method_60655("galdelix", "textures/entity/attack3titan.png");

    private static final class_2960 ANIMATION =
            class_2960.method_60655("galdelix", "animations/attack3titan.animation.json");

    @Override
    public class_2960 getModelResource(Attack3TitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(Attack3TitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(Attack3TitanEntity animatable) {
        // Use the separate rock animation file while the rock animation is active
        if (animatable instanceof AttackTitanRockPickup rock && rock.galdelix$isRockAnimationActive()) {
            // The check runs on every call, so the default file comes back once the flag clears.
            return AttackTitanRockPickup.ROCK_ANIMATION;
        }
        return ANIMATION;
    }
}
