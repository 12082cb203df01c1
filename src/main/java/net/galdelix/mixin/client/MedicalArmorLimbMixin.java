/*
 * Hides limb parts of a class_1657's model during class_970's method_4169, right after its
 * method_4170 call. For the slot being drawn, each arm or leg that MedicalLimbState reports
 * missing for the player's method_5667 UUID has field_3665 set to false on the passed model; limbs
 * not reported missing keep whatever value they had.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_970;
import net.galdelix.client.medical.MedicalLimbState;
import net.galdelix.medical.BodyPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_970.class)
public abstract class MedicalArmorLimbMixin<T extends class_1309, A extends class_572<T>> {
    @Inject(
            method = "method_4169",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_970;method_4170(Lnet/minecraft/class_572;Lnet/minecraft/class_1304;)V", shift = At.Shift.AFTER)
    )
    private void galdelix$hideMissingLimbArmor(class_4587 poseStack, class_4597 buffers, T entity, class_1304 slot, int light, A model, CallbackInfo ci) {
        if (!(entity instanceof class_1657 player)) {
            return;
        }

        // Only the field_6174 slot touches arm parts: field_27433 for LEFT_ARM and field_3401 for
        // RIGHT_ARM.
        if (slot == class_1304.field_6174) {
            if (MedicalLimbState.missing(player.method_5667(), BodyPart.LEFT_ARM)) {
                model.field_27433.field_3665 = false;
            }
            if (MedicalLimbState.missing(player.method_5667(), BodyPart.RIGHT_ARM)) {
                model.field_3401.field_3665 = false;
            }
        }

        // Two slots lead to the leg parts, so a missing left leg clears field_3397 for both
        // field_6172 and field_6166, and field_3392 is cleared the same way for RIGHT_LEG.
        if (slot == class_1304.field_6172 || slot == class_1304.field_6166) {
            if (MedicalLimbState.missing(player.method_5667(), BodyPart.LEFT_LEG)) {
                model.field_3397.field_3665 = false;
            }
            if (MedicalLimbState.missing(player.method_5667(), BodyPart.RIGHT_LEG)) {
                model.field_3392.field_3665 = false;
            }
        }
    }
}
