/*
 * Overrides AttackTitanEntity's GeckoLib animation predicates for LeviTitanEntity instances while
 * hookFlightAnimation returns an animation. In that case the movement controller plays that
 * animation and the action controller is stopped. When it returns null, or for any other titan,
 * both original predicates run unchanged.
 */
package net.galdelix.mixin.dannys;

import daot.AttackTitanEntity;

import net.galdelix.entity.LeviTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

import software.bernie.geckolib.animation.AnimationState;

@Mixin(value = AttackTitanEntity.class, remap = false)
public abstract class LeviHookAnimationMixin {
    @Inject(method = "movementPredicate", at = @At("HEAD"), cancellable = true)
    private void galdelix$hookMovement(
        AnimationState<AttackTitanEntity> state,
        org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<software.bernie.geckolib.animation.PlayState> callback
    ) {
        // The mixin is merged into AttackTitanEntity, so this is cast to Object before it can be
        // tested against the subclass.
        if (((Object) this) instanceof LeviTitanEntity levi) {
            software.bernie.geckolib.animation.RawAnimation animation = levi.hookFlightAnimation();
            if (animation == null) {
                return;
            }

            // A transition length of 0 switches to the hook animation without blending, and speed
            // 1.0 makes it play at normal rate whatever speed the controller had before.
            state.getController().transitionLength(0);
            state.getController().setAnimationSpeed(1.0D);
            callback.setReturnValue(state.setAndContinue(animation));
        }
    }

    @Inject(method = "actionPredicate", at = @At("HEAD"), cancellable = true)
    private void galdelix$hookUpperBody(
        AnimationState<AttackTitanEntity> state,
        org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable<software.bernie.geckolib.animation.PlayState> callback
    ) {
        // Returning STOP keeps upper-body action animations from playing over the hook animation
        // that the movement controller is running.
        if (((Object) this) instanceof LeviTitanEntity levi && levi.hookFlightAnimation() != null) {
            callback.setReturnValue(software.bernie.geckolib.animation.PlayState.STOP);
        }
    }
}
