package net.galdelix.mixin.dannys;

import daot.HookPoint;

import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.galdelix.GaldeLixMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HookPoint.class)
public class HookPointMixin {
    // Skip retracting while the local player has the effect and wears the VME chestplate.
    @Inject(method = "startRetract", at = @At("HEAD"), cancellable = true, remap = false)
    private void onStartRetract(class_243 vec, CallbackInfo ci) {
        // Reads the local client player. With no player loaded, retraction runs as normal.
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_6059(class_1294.field_5902)
                && client.field_1724.method_6118(class_1304.field_6174).method_31574(GaldeLixMod.VME_CHESTPLATE)) {
            ci.cancel();
        }
    }
}
