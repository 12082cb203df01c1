package net.galdelix.mixin;

import net.minecraft.class_1297;
import net.galdelix.handler.AIShifterHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A killed AI shifter is discarded by its handler instead of running the normal kill logic.
 */
@Mixin(class_1297.class)
public abstract class AIShifterEntityMixin {

    /**
     * Runs before the target method's own body, so a cancel here skips all of its logic for this
     * entity.
     */
    @Inject(method = "method_5768", at = @At("HEAD"), cancellable = true)
    private void galdelix$discardKilledAIShifter(CallbackInfo ci) {
        // True only when the handler has already discarded an AI shifter; every other entity falls
        // through to vanilla behaviour.
        if (AIShifterHandler.discardIfAIShifter((class_1297) (Object) this)) {
            ci.cancel();
        }
    }
}
