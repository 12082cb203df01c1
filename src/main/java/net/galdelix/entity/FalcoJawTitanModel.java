/*
 * Picks Falco's geo model, texture and animation file on the client from its synced winged flag,
 * so each switch of form swaps all three together.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class FalcoJawTitanModel extends GeoModel<FalcoJawTitanEntity> {

    /**
     * All six paths sit under the galdelix namespace through resource(); the ground and wing sets
     * differ only in file name.
     */
    private static final class_2960 GROUND_MODEL = resource("geo/falcojaw.geo.json");
    private static final class_2960 GROUND_TEXTURE = resource("textures/entity/falcojaw.png");
    private static final class_2960 GROUND_ANIMATION = resource("animations/falcojaw.animation.json");
    private static final class_2960 WING_MODEL = resource("geo/falcojawwing.geo.json");
    private static final class_2960 WING_TEXTURE = resource("textures/entity/falcojawwing.png");
    private static final class_2960 WING_ANIMATION = resource("animations/falcojawwing.animation.json");

    private static class_2960 resource(String path) {
        return class_2960.method_60655("galdelix", path);
    }

    @Override
    public class_2960 getModelResource(FalcoJawTitanEntity animatable) {
        return animatable.isWingedForm() ? WING_MODEL : GROUND_MODEL;
    }

    @Override
    public class_2960 getTextureResource(FalcoJawTitanEntity animatable) {
        return animatable.isWingedForm() ? WING_TEXTURE : GROUND_TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(FalcoJawTitanEntity animatable) {
        return animatable.isWingedForm() ? WING_ANIMATION : GROUND_ANIMATION;
    }
}
