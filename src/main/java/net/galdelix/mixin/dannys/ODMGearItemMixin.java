/*
 * Replaces the integer literal 500 in ODMGearItem's getGas and setGas with the stack's stored
 * maximum, passing 500 to SkillProgressionHandler as the fallback. Because reading and writing go
 * through the same lookup, a stack's gas is read and written against one limit.
 */
package net.galdelix.mixin.dannys;

import daot.ODMGearItem;

import net.minecraft.class_1799;
import net.galdelix.handler.SkillProgressionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(ODMGearItem.class)
public abstract class ODMGearItemMixin {

    @ModifyConstant(method = "getGas", constant = @Constant(intValue = 500), remap = false)
    private static int galdelix$maximumGasWhenReading(int original, class_1799 stack) {
        return SkillProgressionHandler.getStoredMaximumGas(stack, original);
    }

    @ModifyConstant(method = "setGas", constant = @Constant(intValue = 500), remap = false)
    private static int galdelix$maximumGasWhenWriting(int original, class_1799 stack, int gas) {
        return SkillProgressionHandler.getStoredMaximumGas(stack, original);
    }
}
