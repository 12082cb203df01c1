/*
 * Swaps a CustomSkinManager texture into the class_8685 returned by class_742's method_52814 when
 * the manager has one for the player's method_5667 UUID. The model type comes from isSlimModel;
 * with no custom texture the original value is returned unchanged.
 */
package net.galdelix.mixin.client;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.galdelix.client.CustomSkinManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class PlayerSkinMixin {

    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void onGetSkin(CallbackInfoReturnable<class_8685> cir) {
        class_742 player = (class_742) (Object) this;
        UUID uuid = player.method_5667();

        class_2960 customTexture = CustomSkinManager.getInstance().getSkinTexture(uuid);

        if (customTexture != null) {
            class_8685 originalSkin = cir.getReturnValue();

            boolean isSlim = CustomSkinManager.getInstance().isSlimModel(uuid);
            class_8685.class_7920 model = isSlim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123;

            // Built anew rather than edited: comp_1911, comp_1627, comp_1628 and comp_1630 come
            // from the original, the texture and model from the manager.
            class_8685 modifiedSkin = new class_8685(
                    customTexture,
                    originalSkin.comp_1911(),
                    originalSkin.comp_1627(),
                    originalSkin.comp_1628(),
                    model,
                    originalSkin.comp_1630()
            );

            cir.setReturnValue(modifiedSkin);
        }
    }
}
