/*
 * Gives static access to ODMTickHandler's private isWearingODMGear check, whose result
 * ODMTickHandlerMixin also forces to true for the VME chestplate.
 */
package net.galdelix.mixin.dannys;

import daot.ODMTickHandler;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ODMTickHandler.class)
public interface ODMTickHandlerInvoker {
    @Invoker(value = "isWearingODMGear", remap = false)
    static boolean invokeIsWearingODMGear(class_746 player) {
        throw new AssertionError();
    }
}
