/*
 * Lets a ParachuteItem act on a class_1646 entity: at the head of method_5992 a parachute held in
 * the given hand goes to the item's method_7847, and at the tail of every method_5773 the entity
 * is passed to ParachuteItem.tickVillager.
 */
package net.galdelix.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.galdelix.item.ParachuteItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1646.class)
public abstract class VillagerParachuteMixin {
    @Inject(method = "method_5992", at = @At("HEAD"), cancellable = true)
    private void galdelix$equipParachute(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        class_1799 heldStack = player.method_5998(hand);
        if (!player.method_5715() || !(heldStack.method_7909() instanceof ParachuteItem parachute)) {
            return;
        }

        // Setting the return value cancels method_5992 at its head, so the entity's own handling
        // never runs for this parachute use.
        cir.setReturnValue(parachute.method_7847(heldStack, player, (class_1646) (Object) this, hand));
    }

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void galdelix$tickParachute(CallbackInfo ci) {
        ParachuteItem.tickVillager((class_1646) (Object) this);
    }
}
