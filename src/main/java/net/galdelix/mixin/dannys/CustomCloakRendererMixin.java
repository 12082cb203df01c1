package net.galdelix.mixin.dannys;

import daot.CloakItem;
import daot.CloakRenderer;
import daot.DannysAot;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.galdelix.client.CustomCloakModelState;
import net.galdelix.util.CustomCloakSkins;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

@Mixin(value = CloakRenderer.class, remap = false)
public abstract class CustomCloakRendererMixin {
    /**
     * Runs after the original state update. The skin is set on every call, so a wearer without a
     * personal cloak resets the model to none.
     */
    @Inject(method = "updateModelState", at = @At("TAIL"))
    private void galdelix$selectPersonalCloak(class_1309 entity, class_1799 stack, CallbackInfo callback) {
        CustomCloakSkins.Skin skin = CustomCloakSkins.forWearer(
                stack.method_57824(DannysAot.CLOAK_SKIN),
                entity.method_5667());
        ((CustomCloakModelState) ((GeoArmorRenderer) (Object) this)
                .getGeoModel()).galdelix$setCustomCloakSkin(skin);
        // SPRING renders in titan mode. The wearer counts as moving when the animation value
        // exceeds 0.01 or the velocity value exceeds 1.0E-5.
        if (skin == CustomCloakSkins.Skin.SPRING) {
            CloakItem.renderAsTitan = true;
            CloakItem.titanInMotion = entity.field_42108.method_48566() > 0.01F
                    || entity.method_18798().method_37268() > 1.0E-5D;
        }
    }
}
