/*
 * Suppresses the HOOK_RETRACT one-shot sound for the local player under one condition and leaves
 * every other sound untouched.
 */
package net.galdelix.mixin.dannys;

import daot.ModSounds;
import daot.ODMSoundManager;

import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.galdelix.GaldeLixMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ODMSoundManager.class)
public class ODMSoundManagerMixin {

    @Inject(method = "playLocalOneShot", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onPlayLocalOneShot(class_3414 soundEvent, float volume, float pitch, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole playback. This happens only when a local player
        // exists, method_6059 reports field_5902, and the item in the slot that isWearingODMGear
        // also reads is the VME chestplate.
        if (soundEvent == ModSounds.HOOK_RETRACT) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null && mc.field_1724.method_6059(class_1294.field_5902)) {
                if (mc.field_1724.method_6118(class_1304.field_6174).method_31574(GaldeLixMod.VME_CHESTPLATE)) {
                    ci.cancel();
                }
            }
        }
    }
}
