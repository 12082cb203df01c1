/*
 * Makes the attack titan model use the rock animation file instead of its usual one whenever the
 * entity reports an active rock animation.
 */
package net.galdelix.mixin.dannys;

import daot.AttackTitanEntity;
import daot.AttackTitanModel;

import net.minecraft.class_2960;
import net.galdelix.entity.AttackTitanRockPickup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AttackTitanModel.class, remap = false)
public abstract class AttackTitanModelRockMixin {
    @Inject(
            method = "getAnimationResource(Ldaot/AttackTitanEntity;)Lnet/minecraft/class_2960;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void galdelix$useRockAnimationResource(AttackTitanEntity titan, CallbackInfoReturnable<class_2960> cir) {
        // Because it injects at HEAD and cancels, the original resource lookup never runs while
        // the rock animation is active.
        if (titan instanceof AttackTitanRockPickup pickup && pickup.galdelix$isRockAnimationActive()) {
            cir.setReturnValue(AttackTitanRockPickup.ROCK_ANIMATION);
        }
    }
}
