/*
 * Replaces each class_304.method_1436 call in class_310's method_1508: while
 * NonShifterAbilityBarState.isActive() is true, mappings found in field_1852 yield false, and all
 * others yield method_1436's own result.
 */
package net.galdelix.mixin.client;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.galdelix.client.NonShifterAbilityBarState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_310.class)
public abstract class NonShifterHotbarInputMixin {
    @Redirect(method = "method_1508", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_304;method_1436()Z"))
    private boolean galdelix$keepAbilityKeysOutOfItemHotbar(class_304 mapping) {
        class_310 minecraft = class_310.method_1551();
        if (NonShifterAbilityBarState.isActive()) {
            for (class_304 hotbarMapping : minecraft.field_1690.field_1852) {
                if (mapping == hotbarMapping) {
                    // The matched mapping still gets its method_1436 call, so it is handled as
                    // usual; only the result is discarded.
                    mapping.method_1436();
                    return false;
                }
            }
        }
        return mapping.method_1436();
    }
}
