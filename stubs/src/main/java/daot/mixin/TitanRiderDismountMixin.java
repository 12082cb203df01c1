// Stand-in mixin of Danny's AoT: a player riding a shifter titan is not thrown off when he sneaks (the sneak key is
// the titans' own input, and a shifter leaves his titan with the leave-titan key, DannysAotClient.LEAVE_TITAN_KEY).
package daot.mixin;

import daot.ShifterTitanBase;
import net.minecraft.class_1657;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class TitanRiderDismountMixin {
    @Inject(method = "method_21824", at = @At("HEAD"), cancellable = true)
    private void daot$staySeatedInTitan(CallbackInfoReturnable<Boolean> cir) {
        if (((class_1657) (Object) this).method_5854() instanceof ShifterTitanBase) cir.setReturnValue(false);
    }
}
