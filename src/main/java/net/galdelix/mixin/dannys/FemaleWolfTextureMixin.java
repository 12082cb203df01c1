package net.galdelix.mixin.dannys;

import daot.FemaleTitanEntity;
import daot.FemaleTitanRenderer;

import net.galdelix.entity.FemaleWolfTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = FemaleTitanRenderer.class, remap = false)
public abstract class FemaleWolfTextureMixin {
    @Inject(method = "isTransitioning", at = @At("HEAD"), cancellable = true)
    private static void galdelix$keepWolfTexture(FemaleTitanEntity titan, float partialTick,
            CallbackInfoReturnable<Boolean> callback) {
        // Reporting no transition keeps the wolf titan on its own texture. Other female titans use
        // the original check.
        if (titan instanceof FemaleWolfTitanEntity) {
            callback.setReturnValue(false);
        }
    }
}
