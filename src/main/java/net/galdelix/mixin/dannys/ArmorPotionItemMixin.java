/*
 * Widens two yes/no checks on ArmorPotionItem after they have run. canUseHardening also passes for
 * a player who carries any tag in GALDELIX_HARDENING_POWERS. hasAnyShifterPower also passes
 * whenever TitanUtil.hasTitanPower says so. Each hook can only turn false into true and never
 * overrides a true result.
 */
package net.galdelix.mixin.dannys;

import daot.ArmorPotionItem;

import java.util.Set;

import net.minecraft.class_1657;
import net.galdelix.util.TitanUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ArmorPotionItem.class, remap = false)
public abstract class ArmorPotionItemMixin {
    /**
     * Each tag is matched by exact, case-sensitive string equality, so a tag with a suffix or
     * prefix does not count.
     */
    private static final Set<String> GALDELIX_HARDENING_POWERS = Set.of(
            "attack_2",
            "attack_3",
            "attack_4",
            "frieda",
            "support_femalewolf",
            "supporter_levititan",
            "falco_jaw",
            "support_wildmutt"
    );

    @Inject(method = "canUseHardening", at = @At("RETURN"), cancellable = true)
    private static void galdelix$allowEquivalentHardeningPowers(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        // Checking the original result first skips the tag scan when the base check already
        // allowed hardening.
        if (!cir.getReturnValueZ() && player.method_5752().stream().anyMatch(GALDELIX_HARDENING_POWERS::contains)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "hasAnyShifterPower", at = @At("RETURN"), cancellable = true)
    private static void galdelix$recognizeCustomShifterPower(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValueZ() && TitanUtil.hasTitanPower(player)) {
            cir.setReturnValue(true);
        }
    }
}
