package net.galdelix.mixin.dannys;

import daot.DannysAot;
import daot.ODMGearItem;

import net.minecraft.class_1799;
import net.galdelix.handler.SkillProgressionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DannysAot.class)
public abstract class DannysAotGasMixin {
    @Inject(method = "getMaxGasForGear", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getProgressionGasMaximum(class_1799 stack, CallbackInfoReturnable<Integer> callback) {
        // Only ODM gear gets the progression gas maximum, which falls back to 500 when the stack
        // stores none. All other stacks keep the original result.
        if ((Object) stack.method_7909() instanceof ODMGearItem) {
            callback.setReturnValue(SkillProgressionHandler.getStoredMaximumGas(stack, 500));
        }
    }
}
