/*
 * Adjusts the camera after each vanilla setup pass through six hooks that all run at the tail of
 * method_19321. Two hooks snap the first-person camera to the eye of a player seated in a Falco
 * jaw or supporter beast seat. One hands positioning to the consciousness view for a local player
 * riding a living entity, and one places a fixed chase view behind a Marley airship. The last two
 * add fear and medical trauma offsets on top of the rotation already set.
 */
package net.galdelix.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_746;
import net.galdelix.client.TitanFearClientSystem;
import net.galdelix.client.consciousness.ConsciousnessViewClient;
import net.galdelix.client.medical.MedicalTraumaController;
import net.galdelix.entity.FalcoJawPassengerSeatEntity;
import net.galdelix.entity.MarleyAirshipEntity;
import net.galdelix.entity.SupporterBeastPassengerSeatEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Camera mixin.
 *
 * Restores the normal first-person camera for Falco and Cart guest passengers, applies shake
 * based on Titan fear, overrides Marley airship third-person framing, adds the Titan
 * Consciousness first-person camera and applies medical trauma camera offsets.
 */
@Mixin(value = class_4184.class, priority = 900)
public abstract class CameraMixin {

    @Shadow private float field_18717;
    @Shadow private float field_18718;
    /**
     * Takes yaw first and pitch second; the fear and trauma hooks pass field_18718 and field_18717
     * in that order, each with an offset added.
     */
    @Shadow protected abstract void method_19325(float yaw, float pitch);
    @Shadow protected abstract void method_19327(double x, double y, double z);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void restoreFalcoGuestCamera(class_1922 level, class_1297 entity,
                                          boolean detached, boolean thirdPersonReverse,
                                          float partialTick, CallbackInfo ci) {
        // Third-person views keep vanilla placement; only the first-person camera is moved onto
        // the guest's eye.
        if (detached) {
            return;
        }

        // Applies only while the seat still has a Falco; a seat without one leaves vanilla
        // placement untouched.
        if (entity instanceof class_1657 guest
                && guest.method_5854() instanceof FalcoJawPassengerSeatEntity seat
                && seat.getFalco() != null) {
            // Uses the eye position for this partial tick, so the camera moves smoothly between
            // ticks instead of jumping once per tick.
            class_243 eye = guest.method_5836(partialTick);
            this.method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
        }
    }

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void restoreCatBeastGuestCamera(class_1922 level, class_1297 entity,
                                            boolean detached, boolean thirdPersonReverse,
                                            float partialTick, CallbackInfo ci) {
        if (detached) {
            return;
        }

        // Same eye-position snap as the Falco hook, for a supporter beast seat whose titan is
        // still set.
        if (entity instanceof class_1657 guest
                && guest.method_5854() instanceof SupporterBeastPassengerSeatEntity seat
                && seat.getTitan() != null) {
            class_243 eye = guest.method_5836(partialTick);
            this.method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
        }
    }

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void applyTitanConsciousnessFirstPersonCamera(class_1922 level, class_1297 entity,
                                                          boolean detached, boolean thirdPersonReverse,
                                                          float partialTick, CallbackInfo ci) {
        // All three conditions are required: the viewer is the local player, the consciousness
        // view is active for them, and they ride a living entity; otherwise vanilla placement
        // stands.
        if (!(entity instanceof class_746 localPlayer)
                || !ConsciousnessViewClient.isActiveFor(localPlayer)
                || !(localPlayer.method_5854() instanceof class_1309)) {
            return;
        }
        ConsciousnessViewClient.positionConsciousnessCamera((class_4184) (Object) this, partialTick);
    }

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void applyMarleyAirshipThirdPersonCamera(class_1922 level, class_1297 entity,
                                                      boolean detached, boolean thirdPersonReverse,
                                                      float partialTick, CallbackInfo ci) {
        // Only the rear third-person view is overridden; first person and the front-facing
        // third-person view keep vanilla framing.
        if (!detached || thirdPersonReverse) {
            return;
        }

        if (!(entity instanceof class_1657 player)
                || !(player.method_5854() instanceof MarleyAirshipEntity airship)) {
            return;
        }

        // Interpolates from the previous tick position to the current one by partialTick so the
        // view follows the ship without stutter; at partialTick 0.5 with previous X 10 and current
        // X 12, shipX is 11.
        double shipX = class_3532.method_16436(
                partialTick, airship.field_6014, airship.method_23317());
        double shipY = class_3532.method_16436(
                partialTick, airship.field_6036, airship.method_23318());
        double shipZ = class_3532.method_16436(
                partialTick, airship.field_5969, airship.method_23321());

        double yaw = Math.toRadians(airship.method_36454());
        // Horizontal distance only; with the separate lift of 32 the camera ends about 59 units
        // from the ship in a straight line.
        double cameraDistance = 50.0;

        // Places the camera behind and above the ship along its yaw.
        double cameraX = shipX + Math.sin(yaw) * cameraDistance;
        double cameraY = shipY + 32.0;
        double cameraZ = shipZ - Math.cos(yaw) * cameraDistance;

        // With yaw 0 this puts the camera at (shipX, shipY + 32, shipZ - 50), and with yaw 90 at
        // (shipX + 50, shipY + 32, shipZ).
        this.method_19327(cameraX, cameraY, cameraZ);
        // Faces the ship's heading with a fixed 25-degree tilt, overwriting the rotation vanilla
        // derived from the player each frame.
        this.method_19325(airship.method_36454(), 25.0F);
    }

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void applyFearShake(class_1922 level, class_1297 entity,
                                 boolean detached, boolean thirdPersonReverse,
                                 float partialTick, CallbackInfo ci) {
        float fearIntensity = TitanFearClientSystem.getFearIntensity();

        // Intensity at or below 0.5 adds no shake; above it the shake amount rises linearly from 0
        // at 0.5 to 1 at intensity 1.0.
        if (fearIntensity > 0.5f) {
            float shakeAmount = (fearIntensity - 0.5f) * 2.0f;
            long time = System.currentTimeMillis();
            // Products of sines and cosines at different rates give an irregular wobble bounded by
            // 1.5 times shakeAmount, driven by wall-clock milliseconds; intensity 0.75 gives
            // shakeAmount 0.5 and offsets within plus or minus 0.75.
            float yawShake = (float)(Math.sin(time * 0.05) * Math.cos(time * 0.03)) * shakeAmount * 1.5f;
            float pitchShake = (float)(Math.cos(time * 0.04) * Math.sin(time * 0.06)) * shakeAmount * 1.5f;

            // Offsets are added to the rotation the camera holds at this point rather than
            // replacing it, so the shake rides on top of it.
            this.method_19325(this.field_18718 + pitchShake, this.field_18717 + yawShake);
        }
    }

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void applyMedicalTrauma(class_1922 level, class_1297 entity,
                                    boolean detached, boolean thirdPersonReverse,
                                    float partialTick, CallbackInfo ci) {
        // Only the local player's camera is offset, and only while the trauma controller reports
        // the camera effect as enabled.
        if (!(entity instanceof class_746) || !MedicalTraumaController.cameraEnabled()) {
            return;
        }
        this.method_19325(
                this.field_18718 + MedicalTraumaController.cameraYawOffset(),
                this.field_18717 + MedicalTraumaController.cameraPitchOffset());
    }

}
