/*
 * Points GeckoLib at the Wildmutt geometry, texture and animation files in the galdelix namespace.
 */
package net.galdelix.entity;

import daot.TestShifterTitanEntity;
import daot.TestShifterTitanModel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * Wildmutt Titan model, texture and animation resources.
 */
@Environment(EnvType.CLIENT)
public final class WildmuttTitanModel extends TestShifterTitanModel {

    private static final class_2960 MODEL =
            resource("geo/wildmutt.geo.json");
    private static final class_2960 TEXTURE =
            resource("textures/entity/wildmutt.png");
    private static final class_2960 ANIMATION =
            resource("animations/wildmutt.animation.json");

    /**
     * Shared builder, so the three constants differ only by path.
     */
    private static class_2960 resource(String path) {
        return class_2960.method_60655("galdelix", path);
    }

    /**
     * Typed on TestShifterTitanEntity to match the parent model; every instance gets the same
     * files, with nothing chosen per entity.
     */
    @Override
    public class_2960 getModelResource(TestShifterTitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(TestShifterTitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(TestShifterTitanEntity animatable) {
        return ANIMATION;
    }
}
