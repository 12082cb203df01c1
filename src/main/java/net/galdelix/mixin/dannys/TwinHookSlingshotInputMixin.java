/*
 * Forces both combat-mode hook checks to report pressed whenever
 * TwinHookSlingshotClientHandler.isFiringBothHooks() is true; otherwise the library's own result
 * passes through.
 */
package net.galdelix.mixin.dannys;

import daot.CombatModeState;

import net.galdelix.client.TwinHookSlingshotClientHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Merges SDAOT's client-only both-hook fire decision into the library's
 * combat-mode hook input checks.
 */
@Mixin(value = CombatModeState.class, remap = false)
public abstract class TwinHookSlingshotInputMixin {

    /**
     * Runs at RETURN, so the override can only turn a result true, never false.
     */
    @Inject(method = "isLeftHookDown", at = @At("RETURN"), cancellable = true)
    private static void galdelix$fireLeftHook(CallbackInfoReturnable<Boolean> cir) {
        if (TwinHookSlingshotClientHandler.isFiringBothHooks()) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Same rule for the right hook, so both sides report at once.
     */
    @Inject(method = "isRightHookDown", at = @At("RETURN"), cancellable = true)
    private static void galdelix$fireRightHook(CallbackInfoReturnable<Boolean> cir) {
        if (TwinHookSlingshotClientHandler.isFiringBothHooks()) {
            cir.setReturnValue(true);
        }
    }
}
