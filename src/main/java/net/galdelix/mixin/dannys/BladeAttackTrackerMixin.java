/*
 * Routes the two damage calls in BladeAttackTracker.tick through the skill progression and
 * momentum bonus handlers, so blade hits scale with progression and speed.
 */
package net.galdelix.mixin.dannys;

import daot.BladeAttackTracker;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.galdelix.handler.AdvancedOdmAbilityHandler;
import net.galdelix.handler.SkillProgressionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(BladeAttackTracker.class)
public abstract class BladeAttackTrackerMixin {
    /**
     * The first damage call is handed entirely to handlePureTitanNapeHit, which gets the
     * momentum-boosted damage and whose boolean replaces the usual damage result. The progression
     * handler therefore decides whether the nape hit lands.
     */
    @Redirect(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1309;method_5643(Lnet/minecraft/class_1282;F)Z",
                    ordinal = 0
            )
    )
    private static boolean galdelix$requireProgressionNapeHits(class_1309 titan, class_1282 source, float damage) {
        return SkillProgressionHandler.handlePureTitanNapeHit(
                titan,
                source,
                AdvancedOdmAbilityHandler.applyMomentumBladeBonus(source, damage)
        );
    }

    /**
     * For the second call, progression is applied first and the momentum bonus second, on the
     * already modified value. The entity's own damage method then deals the result. This order is
     * the reverse of the nape hit above.
     */
    @Redirect(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_1309;method_5643(Lnet/minecraft/class_1282;F)Z",
                    ordinal = 1
            )
    )
    private static boolean galdelix$applyProgressionSwingDamage(class_1309 target, class_1282 source, float damage) {
        float progressed = SkillProgressionHandler.modifyCustomBladeSwingDamage(target, source, damage);
        return target.method_5643(source, AdvancedOdmAbilityHandler.applyMomentumBladeBonus(source, progressed));
    }
}
