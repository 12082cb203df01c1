/*
 * Forces the player's method_21824 check to return false while the ridden vehicle is a Marley
 * airship whose door is closed; with the door open, or on any other vehicle, the vanilla result is
 * kept.
 */
package net.galdelix.mixin;

import net.minecraft.class_1657;
import net.galdelix.entity.MarleyAirshipEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class MarleyAirshipDismountMixin {

    @Inject(method = "method_21824", at = @At("HEAD"), cancellable = true)
    private void galdelix$requireOpenAirshipDoor(CallbackInfoReturnable<Boolean> cir) {
        class_1657 player = (class_1657) (Object) this;
        if (player.method_5854() instanceof MarleyAirshipEntity airship
                && !airship.isDoorOpen()) {
            cir.setReturnValue(false);
        }
    }
}
