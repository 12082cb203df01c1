/*
 * GeckoLib armor renderer for the muscle layer, built on ConsciousnessMusclesModel. It ignores the
 * armor slot and shows the whole model, except the limbs that MedicalGeoArmorVisibility hides for
 * missing body parts.
 */
package net.galdelix.client.consciousness;

import daot.ShifterMusclesArmorItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.galdelix.client.medical.MedicalGeoArmorVisibility;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

@Environment(EnvType.CLIENT)
final class ConsciousnessMusclesRenderer extends GeoArmorRenderer<ShifterMusclesArmorItem> {
    ConsciousnessMusclesRenderer() {
        super(new ConsciousnessMusclesModel());
    }

    @Override
    protected void applyBoneVisibilityBySlot(class_1304 currentSlot) {
        // Every bone is made visible first, then missing limbs are hidden. The order matters
        // because the renderer is reused across frames: without the reset, a limb hidden on an
        // earlier frame would stay hidden after it stops being missing.
        setAllBonesVisible(true);
        MedicalGeoArmorVisibility.apply(this);
    }
}
