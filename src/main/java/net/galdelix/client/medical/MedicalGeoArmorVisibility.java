/*
 * Hides the four limb bones of a GeckoLib armor model for any limb that MedicalLimbState reports
 * missing on the player being rendered. It is meant to run after the renderer has made all bones
 * visible.
 */
package net.galdelix.client.medical;

import net.minecraft.class_1657;
import net.galdelix.medical.BodyPart;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public final class MedicalGeoArmorVisibility {
    private MedicalGeoArmorVisibility() {}

    public static void apply(GeoArmorRenderer<?> renderer) {
        var entity = renderer.getCurrentEntity();
        // Non-player entities, or no current entity at all, leave the bone visibility untouched.
        if (!(entity instanceof class_1657 player)) return;

        GeoModel<?> model = renderer.getGeoModel();
        setHidden(model, "bipedLeftArm", MedicalLimbState.missing(player.method_5667(), BodyPart.LEFT_ARM));
        setHidden(model, "bipedRightArm", MedicalLimbState.missing(player.method_5667(), BodyPart.RIGHT_ARM));
        setHidden(model, "bipedLeftLeg", MedicalLimbState.missing(player.method_5667(), BodyPart.LEFT_LEG));
        setHidden(model, "bipedRightLeg", MedicalLimbState.missing(player.method_5667(), BodyPart.RIGHT_LEG));
    }

    private static void setHidden(GeoModel<?> model, String boneName, boolean hidden) {
        // A model lacking the named bone is skipped silently. A bone that is found is explicitly
        // shown when the limb is present, not only hidden when it is missing.
        model.getBone(boneName).ifPresent(bone -> bone.setHidden(hidden));
    }
}
