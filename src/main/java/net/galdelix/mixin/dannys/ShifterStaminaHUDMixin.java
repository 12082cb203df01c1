/*
 * Hooks the second float parameter of ShifterStaminaHUD.updateStamina at method entry and returns
 * it as received, so the HUD gets the same maximum it was passed.
 */
package net.galdelix.mixin.dannys;

import daot.ShifterStaminaHUD;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = ShifterStaminaHUD.class, remap = false)
public class ShifterStaminaHUDMixin {

    @ModifyVariable(method = "updateStamina", at = @At("HEAD"), argsOnly = true, ordinal = 1)
    private static float modifyMaxStamina(float maxStamina) {
        return maxStamina;
    }
}
