/*
 * Makes PowerAuthority.hasShifter report true for the ATTACK power when the original check
 * returned false and the collection from the player's method_5752 holds any of a fixed set of
 * custom tag strings. Results that are already true, null players and every other power type pass
 * through unchanged.
 */
package net.galdelix.mixin.dannys;

import daot.PowerAuthority;
import daot.TitanPowerType;

import java.util.Set;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PowerAuthority.class, remap = false)
public abstract class PowerAuthorityMixin {
    /**
     * Immutable set built once at class load; Set.of throws on a repeated element, so adding a
     * duplicate tag here fails class initialisation.
     */
    @Unique
    private static final Set<String> GALDELIX_CUSTOM_SHIFTER_TAGS = Set.of(
            "founding",
            "cart",
            "ogre",
            "attack_2",
            "attack_3",
            "attack_4",
            "beast_2",
            "founding_2",
            "warhammer_2",
            "warhammer_3",
            "erencolossal",
            "armincolossal",
            "falco_jaw",
            "ymirfounding",
            "rodreiss"
    );

    // Players carrying one of the custom shifter tags count as holding the Attack power.
    @Inject(method = "hasShifter", at = @At("RETURN"), cancellable = true)
    private static void galdelix$recognizeCustomShifter(
            class_1657 player,
            TitanPowerType type,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Runs after the original method, so it can only turn a false into a true, never the
        // reverse; for example, a BEAST query keeps its original answer.
        if (!cir.getReturnValue() && player != null && type == TitanPowerType.ATTACK) {
            for (String customTag : GALDELIX_CUSTOM_SHIFTER_TAGS) {
                // The first tag found sets the result and stops the loop; which tag matches does
                // not matter, because any match gives the same true.
                if (player.method_5752().contains(customTag)) {
                    cir.setReturnValue(true);
                    return;
                }
            }
        }
    }
}
