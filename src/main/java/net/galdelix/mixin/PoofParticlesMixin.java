package net.galdelix.mixin;

import net.minecraft.class_1309;
import net.galdelix.entity.VMEMarkerEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the vanilla poof particle effect for VME markers by cancelling
 * method_36549() for them.
 */
@Mixin(class_1309.class)
public abstract class PoofParticlesMixin {

    /**
     * Cancelling at HEAD skips the whole effect for markers; every other living entity is
     * unchanged.
     */
    @Inject(method = "method_36549", at = @At("HEAD"), cancellable = true)
    private void suppressPoofParticles(CallbackInfo ci) {
        if ((Object)this instanceof VMEMarkerEntity) {
            ci.cancel();
        }
    }
}
