/*
 * Gives GeckoLib a fixed geometry and texture in the galdelix namespace, chosen per instance at
 * construction, and the same cart animation file for every instance.
 */
package net.galdelix.client.cart;

import daot.CartShifterTitanEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
final class CartTitanFormationModel extends GeoModel<CartShifterTitanEntity> {
    private static final class_2960 DANNY_ANIMATIONS = class_2960.method_60655("dannys-aot", "animations/cart.animation.json");

    private final class_2960 geometry;
    private final class_2960 texture;

    /**
     * Paths are relative to the galdelix namespace, for example geo/cart_skeleton.geo.json for the
     * skeleton layer.
     */
    CartTitanFormationModel(String geometryPath, String texturePath) {
        this.geometry = class_2960.method_60655("galdelix", geometryPath);
        this.texture = class_2960.method_60655("galdelix", texturePath);
    }

    @Override
    public class_2960 getModelResource(CartShifterTitanEntity animatable) {
        return this.geometry;
    }

    @Override
    public class_2960 getTextureResource(CartShifterTitanEntity animatable) {
        return this.texture;
    }

    @Override
    public class_2960 getAnimationResource(CartShifterTitanEntity animatable) {
        return DANNY_ANIMATIONS;
    }
}
