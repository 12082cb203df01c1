/*
 * Gives direct access to ArmoredTitanEntity internals: the synced sprinting and charge-run
 * tracked-data keys, the charge-run tick counter, and the charge-recovery setter.
 */
package net.galdelix.mixin.dannys;

import daot.ArmoredTitanEntity;

import net.minecraft.class_2940;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = ArmoredTitanEntity.class, remap = false)
public interface ArmoredTitanEntityAccessor {
    /**
     * Static accessors need a body to compile; Mixin replaces it at load, so the AssertionError is
     * only reached if the mixin was not applied.
     */
    @Accessor("DATA_IS_SPRINTING")
    static class_2940<Boolean> galdelix$getSprintingData() {
        throw new AssertionError();
    }

    @Accessor("chargeRunTicks")
    void galdelix$setChargeRunTicks(int chargeRunTicks);

    @Accessor("DATA_CHARGE_RUN_TICKS")
    static class_2940<Integer> galdelix$getChargeRunTicksData() {
        throw new AssertionError();
    }

    @Invoker("setInChargeRecovery")
    void galdelix$setInChargeRecovery(boolean inChargeRecovery);
}
