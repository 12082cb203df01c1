/*
 * Makes six shifter titan entity classes report that they are dismounting while
 * ConsciousnessViewClient simulates a dismount, so callers of isDismounting see true without an
 * actual dismount.
 */
package net.galdelix.mixin.dannys;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.ColossalTitanEntity;
import daot.FemaleTitanEntity;
import daot.WarhammerTitanEntity;

import net.galdelix.client.consciousness.ConsciousnessViewClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = {
        AttackTitanEntity.class,
        BeastTitanEntity.class,
        FemaleTitanEntity.class,
        ColossalTitanEntity.class,
        ArmoredTitanEntity.class,
        WarhammerTitanEntity.class
}, remap = false)
public abstract class ShifterTitanDismountVisualMixin {

    // require = 0 lets the mixin apply even to a target class that has no isDismounting; when no
    // dismount is simulated, the original result stands.
    @Inject(method = "isDismounting", at = @At("HEAD"), cancellable = true, require = 0)
    private void galdelix$renderConsciousnessDismount(CallbackInfoReturnable<Boolean> cir) {
        if (ConsciousnessViewClient.isSimulatingDismount()) {
            cir.setReturnValue(true);
        }
    }
}
