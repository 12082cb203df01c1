/*
 * Changes the tick count passed into setTransformationTicks on AttackTitanEntity, so that a cart
 * shifter titan starting a fresh transformation gets a longer duration than the requested one.
 */
package net.galdelix.mixin.dannys;

import daot.AttackTitanEntity;
import daot.CartShifterTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(AttackTitanEntity.class)
public abstract class CartTitanTransformationDurationMixin {
    @Shadow
    public abstract int getTransformationTicks();

    @ModifyVariable(method = "setTransformationTicks", at = @At("HEAD"), argsOnly = true)
    private int galdelix$extendInitialCartTransformation(int ticks) {
        // Only a request of exactly 80 while the current count is zero or below becomes 100; every
        // other value passes through unchanged.
        if ((Object) this instanceof CartShifterTitanEntity && ticks == 80 && this.getTransformationTicks() <= 0) {
            return 100;
        }
        return ticks;
    }
}
