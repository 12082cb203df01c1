package net.galdelix.mixin;

import net.minecraft.class_1297;
import net.galdelix.entity.TitanCollisionPartEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Titans can be represented by several collidable part entities.  This hook lets
 * collisions between a titan and its own parts be ignored.
 */
@Mixin(class_1297.class)
public abstract class TitanCollisionEntityMixin {

    /**
     * HEAD hook; a false result skips the vanilla collision check, otherwise vanilla decides.
     */
    @Inject(method = "method_30949", at = @At("HEAD"), cancellable = true)
    private void galdelix$ignoreOwnedTitanParts(
            class_1297 other, CallbackInfoReturnable<Boolean> callback) {
        class_1297 self = (class_1297)(Object)this;
        // Ignores collisions between a titan and its own part entities so the parts do not push
        // against their owner.
        if (TitanCollisionPartEntity.shouldIgnoreCollision(self, other)) {
            callback.setReturnValue(false);
        }
    }
}
