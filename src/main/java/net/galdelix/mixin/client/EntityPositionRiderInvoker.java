/*
 * Exposes class_1297's method_5865 to outside callers, taking another class_1297 and a
 * class_1297.class_4738 argument.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1297.class)
public interface EntityPositionRiderInvoker {
    @Invoker("method_5865")
    void galdelix$positionRider(class_1297 entity, class_1297.class_4738 positionUpdate);
}
