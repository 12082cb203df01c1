package net.galdelix.mixin.dannys;

import daot.BladeItem;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.handler.SkillProgressionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the blade's fixed wear limits with per-player tier values. Anyone outside progression
 * keeps the stock limit of 40 and chip steps of 10, 20 and 30.
 */
@Mixin(BladeItem.class)
public abstract class BladeItemMixin {
    /**
     * This target is static, so the wearer comes from the method's own arguments.
     */
    @ModifyConstant(method = "damageBladeByAmount", constant = @Constant(intValue = 40), remap = false)
    private static int galdelix$maximumWearForDamageAmount(int original, class_1799 stack, int amount, class_1309 user) {
        return galdelix$maximumWear(original, user);
    }

    @ModifyConstant(method = "method_7873", constant = @Constant(intValue = 40))
    private int galdelix$maximumWearForVanillaHit(int original, class_1799 stack, class_1309 target, class_1309 attacker) {
        return galdelix$maximumWear(original, attacker);
    }

    /**
     * The tooltip has no wearer, so it reads the maximum stored on the stack and falls back to the
     * stock constant.
     */
    @ModifyConstant(method = "method_7851", constant = @Constant(intValue = 40))
    private int galdelix$maximumWearInTooltip(int original, class_1799 stack) {
        return SkillProgressionHandler.getStoredMaximumBladeWear(stack, original);
    }

    /**
     * Each of the four updateBladeState constants maps to one tier field, so the thresholds all
     * follow the same tier.
     */
    @ModifyConstant(method = "updateBladeState", constant = @Constant(intValue = 40), remap = false)
    private int galdelix$emptyThreshold(int original, class_1799 stack, int wear, class_1309 user) {
        return galdelix$tier(original, user).maximumWear;
    }

    @ModifyConstant(method = "updateBladeState", constant = @Constant(intValue = 30), remap = false)
    private int galdelix$thirdChipThreshold(int original, class_1799 stack, int wear, class_1309 user) {
        return galdelix$tier(original, user).chipped3At;
    }

    @ModifyConstant(method = "updateBladeState", constant = @Constant(intValue = 20), remap = false)
    private int galdelix$secondChipThreshold(int original, class_1799 stack, int wear, class_1309 user) {
        return galdelix$tier(original, user).chipped2At;
    }

    @ModifyConstant(method = "updateBladeState", constant = @Constant(intValue = 10), remap = false)
    private int galdelix$firstChipThreshold(int original, class_1799 stack, int wear, class_1309 user) {
        return galdelix$tier(original, user).chipped1At;
    }

    private static int galdelix$maximumWear(int original, class_1309 user) {
        return galdelix$tier(original, user).maximumWear;
    }

    /**
     * The fallback tier puts `original` in the maximum slot. Chip-threshold callers read only
     * their own field, so that slot goes unused for them.
     */
    private static SkillProgressionConfig.BladeDurabilityTier galdelix$tier(int original, class_1309 user) {
        if (user instanceof class_1657 player && SkillProgressionHandler.isEnabled(player)) {
            return SkillProgressionHandler.bladeDurability(user);
        }

        return new SkillProgressionConfig.BladeDurabilityTier(original, 10, 20, 30);
    }
}
