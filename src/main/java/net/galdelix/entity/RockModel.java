/*
 * Gives GeckoLib the same model, texture and animation locations for every RockEntity, ignoring
 * the entity passed to each getter; all three locations are built once under the galdelix
 * namespace.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public final class RockModel extends GeoModel<RockEntity> {
    private static final class_2960 MODEL = resource("geo/rock.geo.json");
    private static final class_2960 TEXTURE = resource("textures/entity/attack_titan_rock.png");
    private static final class_2960 ANIMATION = resource("animations/rock_attack.animation.json");

    private static class_2960 resource(String path) {
        return class_2960.method_60655("galdelix", path);
    }

    @Override
    public class_2960 getModelResource(RockEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(RockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(RockEntity animatable) {
        return ANIMATION;
    }
}
