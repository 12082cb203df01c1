/*
 * Shrinks the limbs of a class_1657 that MedicalLimbState marks as missing, after class_572's
 * method_17087 finishes. The four limb parts, plus four more when the model is a class_591, are
 * reset to scale 1.0 on all three axes and then given a stump value on field_37939 for each
 * missing limb.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.galdelix.client.medical.MedicalLimbState;
import net.galdelix.medical.BodyPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class MedicalPlayerModelMixin<T extends class_1309> {
    /**
     * Value written to field_37939 for a missing arm, e.g. 0.34 of the reset 1.0; legs use 0.30.
     */
    private static final float ARM_STUMP_SCALE = 0.34f;
    private static final float LEG_STUMP_SCALE = 0.30f;

    @Inject(method = "method_17087", at = @At("TAIL"))
    private void galdelix$applyDismemberment(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        if (!(entity instanceof class_1657 player)) {
            return;
        }

        class_572<?> model = (class_572<?>) (Object) this;
        // Scale fields stay on the part objects between calls, so they are reset each time;
        // otherwise a stump set for one entity or an earlier call would carry over.
        resetScale(model.field_27433);
        resetScale(model.field_3401);
        resetScale(model.field_3397);
        resetScale(model.field_3392);

        // The four flags are computed once from the player's method_5667 UUID and reused for the
        // class_591 parts below.
        boolean leftArmMissing = MedicalLimbState.missing(player.method_5667(), BodyPart.LEFT_ARM);
        boolean rightArmMissing = MedicalLimbState.missing(player.method_5667(), BodyPart.RIGHT_ARM);
        boolean leftLegMissing = MedicalLimbState.missing(player.method_5667(), BodyPart.LEFT_LEG);
        boolean rightLegMissing = MedicalLimbState.missing(player.method_5667(), BodyPart.RIGHT_LEG);

        if (leftArmMissing) model.field_27433.field_37939 = ARM_STUMP_SCALE;
        if (rightArmMissing) model.field_3401.field_37939 = ARM_STUMP_SCALE;
        if (leftLegMissing) model.field_3397.field_37939 = LEG_STUMP_SCALE;
        if (rightLegMissing) model.field_3392.field_37939 = LEG_STUMP_SCALE;

        // Only a class_591 has these four extra parts; each takes the flag of the limb it is set
        // next to, e.g. field_3484 follows the left arm.
        if (model instanceof class_591<?> playerModel) {
            resetScale(playerModel.field_3484);
            resetScale(playerModel.field_3486);
            resetScale(playerModel.field_3482);
            resetScale(playerModel.field_3479);
            if (leftArmMissing) playerModel.field_3484.field_37939 = ARM_STUMP_SCALE;
            if (rightArmMissing) playerModel.field_3486.field_37939 = ARM_STUMP_SCALE;
            if (leftLegMissing) playerModel.field_3482.field_37939 = LEG_STUMP_SCALE;
            if (rightLegMissing) playerModel.field_3479.field_37939 = LEG_STUMP_SCALE;
        }
    }

    private static void resetScale(class_630 part) {
        part.field_37938 = 1.0f;
        part.field_37939 = 1.0f;
        part.field_37940 = 1.0f;
    }
}
