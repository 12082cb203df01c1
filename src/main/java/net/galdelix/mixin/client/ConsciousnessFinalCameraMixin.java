/*
 * Repositions the camera in method_3188 right after class_4184's method_19321 has run, so these
 * placements replace the one it made. Two steps run in order on the same camera and partial tick:
 * an orbit placement for a player riding a RodReissTitanEntity, then ConsciousnessViewClient's own
 * placement, which runs last and so can override the first.
 */
package net.galdelix.mixin.client;

import daot.ShifterHeadCameraAnchor;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_5498;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_9779;
import net.galdelix.client.consciousness.ConsciousnessViewClient;
import net.galdelix.entity.RodReissTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class ConsciousnessFinalCameraMixin {
    @Inject(
            method = "method_3188",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V", shift = At.Shift.AFTER)
    )
    private void galdelix$positionConsciousnessCamera(class_9779 deltaTracker, CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        class_4184 camera = minecraft.field_1773.method_19418();
        float partialTick = deltaTracker.method_60637(false);
        galdelix$positionRodReissCamera(minecraft, camera, partialTick);
        ConsciousnessViewClient.positionConsciousnessCamera(camera, partialTick);
    }

    /**
     * Runs only when a local player exists, the value from method_31044 is not
     * class_5498.field_26664 and the player's method_5854 result is a RodReissTitanEntity;
     * otherwise the camera stays where method_19321 put it.
     */
    private static void galdelix$positionRodReissCamera(class_310 minecraft, class_4184 camera, float partialTick) {
        class_746 player = minecraft.field_1724;
        if (player == null || minecraft.field_1690.method_31044() == class_5498.field_26664
                || !(player.method_5854() instanceof RodReissTitanEntity titan)) {
            return;
        }

        // Each coordinate passes partialTick, the titan's stored previous field and its current
        // coordinate to method_16436, so the focus can move between ticks rather than jump once
        // per tick.
        double titanX = class_3532.method_16436(partialTick, titan.field_6014, titan.method_23317());
        double titanY = class_3532.method_16436(partialTick, titan.field_6036, titan.method_23318());
        double titanZ = class_3532.method_16436(partialTick, titan.field_5969, titan.method_23321());
        // When the anchor lookup for the titan's method_5628 value returns null, the focus is 4.0
        // above the titan, e.g. titanY 64.0 gives focus Y 68.0; otherwise the offset is applied to
        // the interpolated titan position with method_1019.
        class_243 overviewOffset = ShifterHeadCameraAnchor.get(titan.method_5628());
        class_243 focus = overviewOffset == null
                ? new class_243(titanX, titanY + 4.0, titanZ)
                : new class_243(titanX, titanY, titanZ).method_1019(overviewOffset);
        // The direction comes from the camera's current method_19329 and method_19330 values and
        // is scaled by 120.0; only the camera position is changed here, never its angles.
        class_243 viewDirection = class_243.method_1030(camera.method_19329(), camera.method_19330());
        class_243 cameraPosition = focus.method_1020(viewDirection.method_1021(120.0));
        ((CameraPositionInvoker) camera).galdelix$setPosition(cameraPosition.field_1352, cameraPosition.field_1351, cameraPosition.field_1350);
    }
}
