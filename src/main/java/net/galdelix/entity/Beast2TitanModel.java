/*
 * Supplies GeckoLib with fixed geometry, texture and animation resources for Beast2TitanEntity.
 * Each getter ignores its argument and returns one shared identifier, so every instance uses the
 * same assets.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class Beast2TitanModel extends GeoModel<Beast2TitanEntity> {

    /**
     * Built once for the class; each path is resolved in the galdelix namespace and has to match
     * an asset file of that name.
     */
    private static final class_2960 MODEL = class_2960.method_60655("galdelix", "geo/beast2titan.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("galdelix", "textures/entity/beast2titan.png");
    private static final class_2960 ANIMATION = class_2960.method_60655("galdelix", "animations/beast2titan.animation.json");

    @Override
    public class_2960 getModelResource(Beast2TitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(Beast2TitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(Beast2TitanEntity animatable) {
        return ANIMATION;
    }
}
