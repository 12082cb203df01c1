/*
 * Cancels class_329's method_1759 at its head while NonShifterAbilityBarState.isActive() is true,
 * so none of that method runs; NonShifterHotbarInputMixin reads the same flag.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.galdelix.client.NonShifterAbilityBarState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class NonShifterHotbarMixin {
    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void galdelix$hideHotbar(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        if (NonShifterAbilityBarState.isActive()) {
            ci.cancel();
        }
    }
}
