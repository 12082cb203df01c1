/*
 * Supplies GeckoLib with fixed resource locations for the muscle armor drawn by
 * ConsciousnessMusclesRenderer. The geometry comes from the galdelix namespace and the texture
 * from the dannys-aot namespace, and every animatable gets the same pair.
 */
package net.galdelix.client.consciousness;

import daot.ShifterMusclesArmorItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

import software.bernie.geckolib.model.GeoModel;

@Environment(EnvType.CLIENT)
final class ConsciousnessMusclesModel extends GeoModel<ShifterMusclesArmorItem> {
    /**
     * Model geometry is read from this mod's own assets, while the texture is taken from the other
     * namespace.
     */
    private static final class_2960 MODEL =
            class_2960.method_60655("galdelix", "geo/consciousness_muscles.geo.json");
    private static final class_2960 TEXTURE =
            class_2960.method_60655("dannys-aot", "textures/armor/shifter_muscles.png");

    @Override
    public class_2960 getModelResource(ShifterMusclesArmorItem animatable) {
        return MODEL;
    }

    @Override
    public class_2960 getTextureResource(ShifterMusclesArmorItem animatable) {
        return TEXTURE;
    }

    @Override
    public class_2960 getAnimationResource(ShifterMusclesArmorItem animatable) {
        // Returns null for every animatable, so no animation file is supplied for this model.
        return null;
    }
}
