/*
 * Exposes class_4184's method_19327 so mixins can place the camera at given x, y, z coordinates.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4184.class)
public interface CameraPositionInvoker {
    @Invoker("method_19327")
    void galdelix$setPosition(double x, double y, double z);
}
