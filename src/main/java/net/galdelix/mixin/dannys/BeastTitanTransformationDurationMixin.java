/*
 * Lengthens the Beast Titan's first transformation countdown from 80 to 100 ticks by rewriting the
 * argument of setTransformationTicks before it is stored.
 */
package net.galdelix.mixin.dannys;

import daot.BeastTitanEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(BeastTitanEntity.class)
public abstract class BeastTitanTransformationDurationMixin {
    private static final int DANNY_TRANSFORMATION_TICKS = 80;
    private static final int EXTENDED_TRANSFORMATION_TICKS = 100;

    @Shadow
    public abstract int getTransformationTicks();

    @ModifyVariable(method = "setTransformationTicks", at = @At("HEAD"), argsOnly = true)
    private int galdelix$extendInitialTransformation(int ticks) {
        // Only a value of exactly 80 set while the counter is at or below 0 is changed. If the
        // counter later passes 80 while it is still positive, the value goes through unchanged.
        if (ticks == DANNY_TRANSFORMATION_TICKS && getTransformationTicks() <= 0) {
            return EXTENDED_TRANSFORMATION_TICKS;
        }
        return ticks;
    }
}
