package net.galdelix.mixin.dannys;

import daot.SyringeInteractionHandler;

import net.galdelix.handler.PowerSyringeHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <h1>SDAOT Power Syringe Registration</h1>
 *
 * <p>Adds the Titan Power syringe interaction handlers before the library
 * registers its own syringe interactions.</p>
 */
@Mixin(value = SyringeInteractionHandler.class, remap = false)
public abstract class SyringeInteractionHandlerMixin {

    /**
     * Registers SDAOT Power Syringe interactions at the start of the library
     * handler setup.
     */
    @Inject(method = "register", at = @At("HEAD"))
    private static void galdelix$registerPowerSyringes(CallbackInfo ci) {
        // Runs at HEAD so the power syringe handlers are registered before the library's own
        // syringe interactions. Injecting at RETURN would reverse that order.
        PowerSyringeHandler.register();
    }
}
