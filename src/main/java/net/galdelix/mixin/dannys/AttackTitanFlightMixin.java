/*
 * Skips AttackTitanEntity's stomp effects while the entity is a FalcoJawTitanEntity that is
 * currently flying, so airborne movement does not set off ground stomps.
 */
package net.galdelix.mixin.dannys;

import daot.AttackTitanEntity;

import net.galdelix.entity.FalcoJawTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AttackTitanEntity.class, remap = false)
public abstract class AttackTitanFlightMixin {
    @Inject(method = "triggerStompEffects", at = @At("HEAD"), cancellable = true)
    private void galdelix$cancelFalcoFlightStomps(CallbackInfo ci) {
        if (((Object) this) instanceof FalcoJawTitanEntity falco && falco.isFlying()) {
            ci.cancel();
        }
    }
}
