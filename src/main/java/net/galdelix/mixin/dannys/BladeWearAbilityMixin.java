package net.galdelix.mixin.dannys;

import daot.BladeItem;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.galdelix.handler.ExpandedOdmAbilityHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BladeItem.class)
public abstract class BladeWearAbilityMixin {
    /**
     * Runs before any wear is applied. Cancelling skips the whole call, so the stack takes none of
     * this amount.
     */
    @Inject(method = "damageBladeByAmount", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$applyDurabilityAbilities(class_1799 stack, int amount, class_1309 user, CallbackInfo ci) {
        if (ExpandedOdmAbilityHandler.shouldCancelBladeWear(stack, amount, user)) {
            ci.cancel();
        }
    }
}
