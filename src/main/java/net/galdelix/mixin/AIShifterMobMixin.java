/*
 * Hooks the mob tick method at both ends. Before the vanilla body runs, the first-transformation
 * handler prepares the mob. After the body finishes, the AI shifter handler ticks the mob, and
 * only then does the first-transformation handler get its post-tick call.
 */
package net.galdelix.mixin;

import net.minecraft.class_1308;
import net.galdelix.handler.AIShifterHandler;
import net.galdelix.handler.FirstTransformationHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class AIShifterMobMixin {

    @Inject(method = "method_5773", at = @At("HEAD"))
    private void galdelix$prepareFirstTransformationFrenzy(CallbackInfo ci) {
        FirstTransformationHandler.beforeMobTick((class_1308) (Object) this);
    }

    @Inject(method = "method_5773", at = @At("TAIL"))
    private void galdelix$tickAIShifter(CallbackInfo ci) {
        class_1308 mob = (class_1308) (Object) this;
        AIShifterHandler.tickAIShifter(mob);
        FirstTransformationHandler.afterMobTick(mob);
    }
}
