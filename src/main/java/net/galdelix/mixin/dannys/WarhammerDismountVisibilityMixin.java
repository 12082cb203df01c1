package net.galdelix.mixin.dannys;

import daot.WarhammerTitanEntity;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <h1>Warhammer Dismount Visibility</h1>
 *
 * <p>Makes the rider visible again a few ticks after dismounting begins,
 * while leaving the library's dismount handling unchanged.</p>
 */
@Mixin(value = WarhammerTitanEntity.class, remap = false)
public abstract class WarhammerDismountVisibilityMixin {

    @Unique
    private class_1657 galdelix$pendingVisibleRider;

    @Unique
    private int galdelix$visibilityDelay;

    /**
     * Schedules the rider to become visible once dismounting has started on
     * the server.
     */
    @Inject(method = "startDismounting", at = @At("TAIL"))
    private void galdelix$showRiderDuringDismount(class_1657 player, CallbackInfo ci) {
        WarhammerTitanEntity titan = (WarhammerTitanEntity) (Object) this;
        // Server only, and only when dismounting really began with this player still riding this
        // titan.
        if (titan.method_37908().method_8608()
                || !titan.isDismounting()
                || player.method_5854() != titan) {
            return;
        }

        galdelix$pendingVisibleRider = player;
        // The tick handler pre-decrements, so the rider becomes visible on the third tick after
        // this call (3 → 2 → 1 → 0).
        galdelix$visibilityDelay = 3;
    }

    /**
     * Drops any pending visibility change when the dismount is cancelled.
     */
    @Inject(method = "cancelDismounting", at = @At("HEAD"))
    private void galdelix$cancelPendingVisibility(class_1657 player, CallbackInfo ci) {
        // Clearing both fields stops the tick handler from acting on a stale rider.
        galdelix$pendingVisibleRider = null;
        galdelix$visibilityDelay = 0;
    }

    /**
     * Counts down the delay and makes the rider visible if they are still
     * alive and dismounting from this titan.
     */
    @Inject(method = "method_5773", at = @At("TAIL"), remap = true)
    private void galdelix$tickDismountVisibility(CallbackInfo ci) {
        // Decrements only while a rider is pending, and acts on the tick that reaches 0.
        if (galdelix$pendingVisibleRider == null || --galdelix$visibilityDelay > 0) {
            return;
        }

        class_1657 player = galdelix$pendingVisibleRider;
        // Cleared before the checks, so a failed check drops the request and does not retry it.
        galdelix$pendingVisibleRider = null;
        galdelix$visibilityDelay = 0;

        WarhammerTitanEntity titan = (WarhammerTitanEntity) (Object) this;
        // Rechecked because the rider may have died or dismounted, or the dismount may have ended
        // during the delay.
        if (!titan.method_37908().method_8608()
                && titan.isDismounting()
                && player.method_5805()
                && player.method_5854() == titan) {
            player.method_5648(false);
        }
    }
}
