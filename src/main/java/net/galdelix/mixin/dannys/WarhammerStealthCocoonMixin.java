package net.galdelix.mixin.dannys;

import daot.WarhammerTitanEntity;

import java.util.UUID;

import net.minecraft.class_1657;
import net.galdelix.data.WarhammerSpawnPolicy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <h1>Warhammer Stealth Cocoon Spawn Policy</h1>
 *
 * <p>Suppresses the crystal shell spawn when the shifter's tags say no
 * cocoon should be created.</p>
 */
@Mixin(value = WarhammerTitanEntity.class, remap = false)
public abstract class WarhammerStealthCocoonMixin {

    /**
     * Looks up the shifter by UUID and cancels the shell spawn when the spawn
     * policy rejects it.
     */
    @Inject(method = "spawnCrystalShell", at = @At("HEAD"), cancellable = true)
    private void galdelix$applyStealthSpawnChoice(
            double x, double y, double z, UUID shifterUuid, CallbackInfo ci) {
        WarhammerTitanEntity titan = (WarhammerTitanEntity) (Object) this;
        // Server only. A null shifter UUID leaves the shell spawn to the library.
        if (titan.method_37908().method_8608() || shifterUuid == null) {
            return;
        }
        // If the shifter is not in this world the shell spawns as usual. Only a shifter who is
        // found and whose tags reject a cocoon cancels it.
        class_1657 player = titan.method_37908().method_18470(shifterUuid);
        if (player != null && !WarhammerSpawnPolicy.shouldSpawnCocoon(player.method_5752())) {
            ci.cancel();
        }
    }
}
