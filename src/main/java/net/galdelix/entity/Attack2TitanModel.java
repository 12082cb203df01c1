/*
 * Supplies GeckoLib with the galdelix geometry and texture for Attack2TitanEntity. Only the
 * animation resource varies: it switches to AttackTitanRockPickup.ROCK_ANIMATION while the rock
 * flag is active and otherwise uses attack2titan.animation.json.
 */
package net.galdelix.entity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
public class Attack2TitanModel extends GeoModel<Attack2TitanEntity> {
    private static final class_2960 MODEL = class_2960.method_60655("galdelix", "geo/attack2titan.geo.json");
    private static final class_2960 TEXTURE = class_2960.method_60655("galdelix", "textures/entity/attack2titan.png");
    private static final class_2960 ANIMATION = class_2960.method_60655("galdelix", "animations/attack2titan.animation.json");

    @Override
    public class_2960 getModelResource(Attack2TitanEntity animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(Attack2TitanEntity animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(Attack2TitanEntity animatable) {
        // Evaluated on every call, so the animation file follows the flag as soon as it flips; a
        // titan that isn't an AttackTitanRockPickup always gets the default.
        if (animatable instanceof AttackTitanRockPickup pickup && pickup.galdelix$isRockAnimationActive()) {
            return AttackTitanRockPickup.ROCK_ANIMATION;
        }

        return ANIMATION;
    }
}
