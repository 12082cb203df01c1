/*
 * Points GeckoLib at fixed geometry, texture and animation files in the galdelix namespace. Every
 * YmirFoundingTitanEntity gets the same three resources regardless of the entity passed in, so
 * differences between titans on screen come only from animation state.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class YmirFoundingTitanModel extends GeoModel<YmirFoundingTitanEntity> {
    private static final class_2960 MODEL = resource("geo/ymirfounding.geo.json");
    private static final class_2960 TEXTURE = resource("textures/entity/ymirfounding.png");
    private static final class_2960 ANIMATION = resource("animations/ymirfounding.animation.json");

    private static class_2960 resource(String path) {
        return class_2960.method_60655("galdelix", path);
    }

    @Override
    public class_2960 getModelResource(YmirFoundingTitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(YmirFoundingTitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(YmirFoundingTitanEntity animatable) {
        return ANIMATION;
    }
}
