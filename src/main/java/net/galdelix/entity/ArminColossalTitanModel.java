/*
 * Gives GeckoLib fixed model, texture and animation resources in the galdelix namespace for
 * Armin's Colossal Titan. Each getter ignores its entity argument and returns the same constant,
 * so every instance shares one geometry, one skin and one set of animations.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class ArminColossalTitanModel extends GeoModel<ArminColossalTitanEntity> {

    private static final class_2960 MODEL = class_2960.method_60655("galdelix", "geo/armincolossal.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("galdelix", "textures/entity/armincolossal.png");
    private static final class_2960 ANIMATION = class_2960.method_60655("galdelix", "animations/armincolossal.animation.json");

    @Override
    public class_2960 getModelResource(ArminColossalTitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(ArminColossalTitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(ArminColossalTitanEntity animatable) {
        return ANIMATION;
    }
}
