package net.galdelix.mixin.dannys;

import daot.ArmoredTitanEntity;
import daot.ColossalTitanEntity;
import daot.FritzTitanEntity;
import daot.SadTitanEntity;
import daot.SmallTitan2Entity;
import daot.SmallTitanEntity;
import daot.TitanEntity;
import daot.YellowTitanEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extends the base mob class only so that super.method_5650 resolves to the inherited removal from
 * inside the mixin.
 */
@Mixin(value = {
        TitanEntity.class,
        SmallTitanEntity.class,
        SmallTitan2Entity.class,
        SadTitanEntity.class,
        YellowTitanEntity.class,
        FritzTitanEntity.class,
        ArmoredTitanEntity.class,
        ColossalTitanEntity.class
}, remap = false)
public abstract class DannyTitanUnloadMixin extends class_1588 {
    protected DannyTitanUnloadMixin(class_1299<? extends class_1588> type,
            class_1937 level) {
        super(type, level);
    }

    // Any other removal reason still reaches the titan's own override unchanged.
    @Inject(method = "method_5650", at = @At("HEAD"), cancellable = true)
    private void galdelix$unloadMultipartWithoutMutatingSection(
            class_1297.class_5529 reason, CallbackInfo callback) {
        if (reason != class_1297.class_5529.field_27000) {
            return;
        }

        // For this removal reason, run only the inherited removal and skip the titan's own override.
        super.method_5650(reason);
        // Cancelling after the super call stops the override from also running, so removal happens
        // once for this reason.
        callback.cancel();
    }
}
