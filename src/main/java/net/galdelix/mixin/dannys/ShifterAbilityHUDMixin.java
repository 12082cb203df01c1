/*
 * Lets galdelix hide the original shifter ability bar whenever TitanLoadoutHudRenderer asks to
 * replace it.
 */
package net.galdelix.mixin.dannys;

import daot.ShifterAbilityHUD;

import net.galdelix.gui.TitanLoadoutHudRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ShifterAbilityHUD.class, remap = false)
public abstract class ShifterAbilityHUDMixin {

    @Inject(method = "renderAbilityBar(Lnet/minecraft/class_332;ILdaot/ShifterAbilityHUD$TitanType;[I[I[I)V", at = @At("HEAD"), cancellable = true)
    private static void galdelix$useConfiguredAbilityBar(CallbackInfo ci) {
        // Cancelling at HEAD draws nothing of the original bar; when the check is false the
        // original renders as usual. The injector takes only the callback because it ignores the
        // bar's arguments.
        if (TitanLoadoutHudRenderer.shouldReplaceDannyBar()) {
            ci.cancel();
        }
    }
}
