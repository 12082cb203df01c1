/*
 * Cancels class_1007's method_4220 and method_4221 at their heads for the given class_742 when
 * MedicalLimbState reports the matching arm missing for its method_5667 UUID, so the whole method
 * is skipped; method_4220 is tied to RIGHT_ARM and method_4221 to LEFT_ARM.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.galdelix.client.medical.MedicalLimbState;
import net.galdelix.medical.BodyPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class MedicalFirstPersonHandMixin {
    @Inject(method = "method_4220", at = @At("HEAD"), cancellable = true)
    private void galdelix$hideRightHand(class_4587 poseStack, class_4597 buffers, int light, class_742 player, CallbackInfo ci) {
        // Only RIGHT_ARM is checked here, so a missing left arm leaves this call untouched.
        if (MedicalLimbState.missing(player.method_5667(), BodyPart.RIGHT_ARM)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_4221", at = @At("HEAD"), cancellable = true)
    private void galdelix$hideLeftHand(class_4587 poseStack, class_4597 buffers, int light, class_742 player, CallbackInfo ci) {
        if (MedicalLimbState.missing(player.method_5667(), BodyPart.LEFT_ARM)) {
            ci.cancel();
        }
    }
}
