/*
 * Client-only GeckoLib model that maps every titan instance to the same geometry, texture and
 * animation files, built once as static identifiers under the galdelix namespace.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class RodReissTitanModel extends GeoModel<RodReissTitanEntity> {
    private static final class_2960 MODEL = resource("geo/rodreiss.geo.json");
    private static final class_2960 TEXTURE = resource("textures/entity/rodreissflame.png");
    private static final class_2960 ANIMATION = resource("animations/rodreiss.animation.json");

    /**
     * Builds an identifier in the galdelix namespace from the path; the three constants call it
     * when the class loads.
     */
    private static class_2960 resource(String path) {
        return class_2960.method_60655("galdelix", path);
    }

    @Override
    public class_2960 getModelResource(RodReissTitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(RodReissTitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(RodReissTitanEntity animatable) {
        return ANIMATION;
    }
}
