/*
 * Maps every Eren Colossal Titan to three fixed resource locations in the galdelix namespace:
 * geometry, texture and animation. Each getter ignores its animatable argument and returns a
 * constant built once at class load. All instances therefore share one model, skin and animation
 * set, and editing a path here changes every titan of this type.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

/**
 * Geo model resource mappings for the Eren Colossal Titan.
 * Uses separate .geo.json and .animation.json files.
 */
@Environment(EnvType.CLIENT)
public class ErenColossalTitanModel extends GeoModel<ErenColossalTitanEntity> {

    private static final class_2960 MODEL =
            class_2960.method_60655("galdelix", "geo/erencolossal.geo.json");
    private static final class_2960 TEXTURE =
            class_2960.method_60655("galdelix", "textures/entity/erencolossal.png");
    private static final class_2960 ANIMATION =
            class_2960.method_60655("galdelix", "animations/erencolossal.animation.json");

    @Override
    public class_2960 getModelResource(ErenColossalTitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(ErenColossalTitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(ErenColossalTitanEntity animatable) {
        return ANIMATION;
    }
}
