package net.galdelix.mixin.dannys;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.ColossalTitanEntity;
import daot.FemaleTitanEntity;
import daot.WarhammerTitanEntity;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.galdelix.handler.CrossTitanArmoredAbilityHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While consciousness transfer is active, these titan bodies ignore both regular hits and nape
 * hits.
 */
@Mixin(value = {
        AttackTitanEntity.class,
        ArmoredTitanEntity.class,
        BeastTitanEntity.class,
        ColossalTitanEntity.class,
        FemaleTitanEntity.class,
        WarhammerTitanEntity.class
}, remap = false)
public abstract class BorrowedConsciousnessTransferMixin {
    // Returning false reports the hit as not applied, before any damage logic runs. remap is true
    // here because method_5643 is a game method.
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true, remap = true)
    private void galdelix$blockBodyDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 titan = (class_1309) (Object) this;
        if (CrossTitanArmoredAbilityHandler.isConsciousnessTransferActive(titan)) {
            cir.setReturnValue(false);
        }
    }

    // Nape damage comes through a separate method, so it needs its own block.
    @Inject(method = "hurtFromNape", at = @At("HEAD"), cancellable = true, remap = false)
    private void galdelix$blockNapeDamage(class_1282 source, float amount, CallbackInfo ci) {
        class_1309 titan = (class_1309) (Object) this;
        if (CrossTitanArmoredAbilityHandler.isConsciousnessTransferActive(titan)) {
            ci.cancel();
        }
    }
}
