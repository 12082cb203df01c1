package net.galdelix.mixin.dannys;

import daot.WarhammerSpikeEntity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <h1>Warhammer Spike Owner Protection</h1>
 *
 * <p>Treats the entity the spike owner is riding as part of the owner, so
 * the spike does not hit it.</p>
 */
@Mixin(value = WarhammerSpikeEntity.class, remap = false)
public abstract class WarhammerSpikeOwnerMixin {

    @Shadow
    private UUID ownerUUID;

    /**
     * Extends the owner check to the vehicle of the owning player.
     */
    @Inject(method = "isOwnerOrOwnedWarhammer", at = @At("RETURN"), cancellable = true)
    private void galdelix$protectTransferredPowerCaster(class_1297 target, CallbackInfoReturnable<Boolean> cir) {
        // Never overrides a true result and only adds the owner's vehicle. Client worlds and
        // spikes without an owner keep the library result.
        if (Boolean.TRUE.equals(cir.getReturnValue())
                || ownerUUID == null
                || !(target.method_37908() instanceof class_3218 level)) {
            return;
        }

        // Finds the owner only while they are online on this server. Owners who are offline get no
        // protection for their vehicle.
        class_3222 owner = level.method_8503().method_3760().method_14602(ownerUUID);
        if (owner != null && target == owner.method_5854()) {
            cir.setReturnValue(true);
        }
    }
}
