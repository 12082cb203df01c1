/*
 * Supplies GeckoLib the resources for one formation stage: geometry from the path given at
 * construction under the galdelix namespace, plus a texture and animation file fixed for every
 * instance.
 */
package net.galdelix.client.beast;

import daot.BeastTitanEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
final class BeastTitanFormationModel extends GeoModel<BeastTitanEntity> {
    /**
     * Package-visible so the layer builds its render type from this same texture.
     */
    static final class_2960 SPAWNING_TEXTURE = class_2960.method_60655("galdelix", "textures/entity/beast_spawning.png");

    private static final class_2960 DANNY_ANIMATIONS = class_2960.method_60655("dannys-aot", "animations/beasttitan.animation.json");

    private final class_2960 geometry;

    BeastTitanFormationModel(String geometryPath) {
        this.geometry = class_2960.method_60655("galdelix", geometryPath);
    }

    @Override
    public class_2960 getModelResource(BeastTitanEntity animatable) {
        return this.geometry;
    }

    @Override
    public class_2960 getTextureResource(BeastTitanEntity animatable) {
        return SPAWNING_TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(BeastTitanEntity animatable) {
        return DANNY_ANIMATIONS;
    }
}
