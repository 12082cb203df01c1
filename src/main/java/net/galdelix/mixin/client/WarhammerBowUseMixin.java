/*
 * Cancels class_310's method_1583 at its head while the local player's method_5854 result is a
 * WarhammerTitanEntity whose shifter UUID equals the player's own and whose weapon index equals
 * WarhammerWeapon.BOW.ordinal(); otherwise the method runs normally.
 */
package net.galdelix.mixin.client;

import daot.WarhammerTitanEntity;

import net.minecraft.class_310;
import net.minecraft.class_746;
import net.galdelix.data.WarhammerWeapon;
import net.galdelix.entity.WarhammerWeaponState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class WarhammerBowUseMixin {
    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void galdelix$drawTitanBow(CallbackInfo ci) {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && player.method_5854() instanceof WarhammerTitanEntity titan
                && player.method_5667().equals(titan.getShifterUUID())
                && ((WarhammerWeaponState) titan).galdelix$getWeapon() == WarhammerWeapon.BOW.ordinal()) {
            // The titan's bow is not a hand item, so vanilla item use is skipped.
            ci.cancel();
        }
    }
}
