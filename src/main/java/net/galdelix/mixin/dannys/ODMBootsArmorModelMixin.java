/*
 * Lets a caller switch one ODMBootsArmorModel instance between the original boots assets and
 * galdelix's hyper boots model and texture. The caller sets a per-instance flag through the
 * HyperOdmBootsModelState interface. Both resource getters check that flag on entry, and while it
 * is true they return the galdelix identifiers and skip the original lookups.
 */
package net.galdelix.mixin.dannys;

import daot.ODMBootsArmorModel;
import daot.ODMBootsItem;

import net.minecraft.class_2960;
import net.galdelix.client.HyperOdmBootsModelState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ODMBootsArmorModel.class, remap = false)
public abstract class ODMBootsArmorModelMixin implements HyperOdmBootsModelState {

    @Unique
    private static final class_2960 GALDELIX_HYPER_ODM_BOOTS_MODEL = class_2960.method_60655("galdelix", "geo/hyper_odm_boots.geo.json");

    @Unique
    private static final class_2960 GALDELIX_HYPER_ODM_BOOTS_TEXTURE = class_2960.method_60655("galdelix", "textures/armor/hyper_odm_boots.png");

    /**
     * Defaults to false and keeps the last value set, so every lookup on this model instance uses
     * the hyper assets until a caller clears the flag again.
     */
    @Unique
    private boolean galdelix$useHyperOdmBoots;

    @Override
    public void galdelix$setUseHyperOdmBoots(boolean value) {
        this.galdelix$useHyperOdmBoots = value;
    }

    @Inject(method = "getModelResource(Ldaot/ODMBootsItem;)Lnet/minecraft/class_2960;", at = @At("HEAD"), cancellable = true)
    private void galdelix$useHyperOdmBootsModel(ODMBootsItem animatable, CallbackInfoReturnable<class_2960> cir) {
        // When false the callback is left alone and the original getter computes its own
        // identifier.
        if (this.galdelix$useHyperOdmBoots) {
            cir.setReturnValue(GALDELIX_HYPER_ODM_BOOTS_MODEL);
        }
    }

    @Inject(method = "getTextureResource(Ldaot/ODMBootsItem;)Lnet/minecraft/class_2960;", at = @At("HEAD"), cancellable = true)
    private void galdelix$useHyperOdmBootsTexture(ODMBootsItem animatable, CallbackInfoReturnable<class_2960> cir) {
        if (this.galdelix$useHyperOdmBoots) {
            cir.setReturnValue(GALDELIX_HYPER_ODM_BOOTS_TEXTURE);
        }
    }
}
