/*
 * Cancels class_757's method_3172 at its head whenever a local player exists and
 * ConsciousnessViewClient.isActiveFor returns true for it, so none of that method runs; otherwise
 * it proceeds unchanged.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.galdelix.client.consciousness.ConsciousnessViewClient;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class ConsciousnessFirstPersonHandMixin {
    @Inject(method = "method_3172", at = @At("HEAD"), cancellable = true)
    private void galdelix$hideFirstPersonHands(class_4184 camera, float partialTick, Matrix4f projectionMatrix, CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        // The null check comes first because isActiveFor is handed the player field directly.
        if (minecraft.field_1724 != null && ConsciousnessViewClient.isActiveFor(minecraft.field_1724)) {
            ci.cancel();
        }
    }
}
