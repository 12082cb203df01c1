/*
 * Replaces each WarhammerTitanModel construction in WarhammerTitanRenderer's constructor with a
 * WarhammerWeaponModel, which has to be a WarhammerTitanModel subtype to be returned from this
 * handler.
 */
package net.galdelix.mixin.client;

import daot.WarhammerTitanModel;
import daot.WarhammerTitanRenderer;

import net.galdelix.client.WarhammerWeaponModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WarhammerTitanRenderer.class, remap = false)
public abstract class WarhammerWeaponModelMixin {
    @Redirect(method = "<init>", at = @At(value = "NEW", target = "Ldaot/WarhammerTitanModel;"))
    private static WarhammerTitanModel galdelix$weaponModel() {
        return new WarhammerWeaponModel();
    }
}
