package net.galdelix.mixin.dannys;

import daot.CloakItem;
import daot.CloakModel;

import net.minecraft.class_2960;
import net.galdelix.client.CustomCloakModelState;
import net.galdelix.util.CustomCloakSkins;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the renderer push a per-wearer skin into the model before resource lookups. A null skin
 * leaves every lookup to the original.
 */
@Mixin(value = CloakModel.class, remap = false)
public abstract class CustomCloakModelMixin implements CustomCloakModelState {
    /**
     * The hood state picks the asset variant, so model and texture names change when the hood goes
     * up or down.
     */
    @Shadow boolean currentHoodUp;

    @Unique private CustomCloakSkins.Skin galdelix$customSkin;
    @Unique private static final class_2960 GALDELIX_SPRING_ANIMATION = class_2960.method_60655("galdelix",
            "animations/spring_cloak_hood.animation.json");

    @Override
    public void galdelix$setCustomCloakSkin(CustomCloakSkins.Skin skin) {
        galdelix$customSkin = skin;
    }

    @Inject(method = "getModelResource(Ldaot/CloakItem;)Lnet/minecraft/class_2960;",
            at = @At("HEAD"), cancellable = true)
    private void galdelix$customModel(CloakItem item, CallbackInfoReturnable<class_2960> cir) {
        // Model and texture share one asset name. Each skin therefore needs both
        // geo/<name>.geo.json and textures/armor/<name>.png under the galdelix namespace.
        if (galdelix$customSkin != null) {
            cir.setReturnValue(class_2960.method_60655("galdelix",
                    "geo/" + galdelix$customSkin.assetName(currentHoodUp) + ".geo.json"));
        }
    }

    @Inject(method = "getTextureResource(Ldaot/CloakItem;)Lnet/minecraft/class_2960;",
            at = @At("HEAD"), cancellable = true)
    private void galdelix$customTexture(CloakItem item, CallbackInfoReturnable<class_2960> cir) {
        if (galdelix$customSkin != null) {
            cir.setReturnValue(class_2960.method_60655("galdelix",
                    "textures/armor/" + galdelix$customSkin.assetName(currentHoodUp) + ".png"));
        }
    }

    @Inject(method = "getAnimationResource(Ldaot/CloakItem;)Lnet/minecraft/class_2960;",
            at = @At("HEAD"), cancellable = true)
    private void galdelix$customAnimation(CloakItem item, CallbackInfoReturnable<class_2960> cir) {
        // Only SPRING has its own animation; other custom skins keep the original one.
        if (galdelix$customSkin == CustomCloakSkins.Skin.SPRING) {
            cir.setReturnValue(GALDELIX_SPRING_ANIMATION);
        }
    }
}
