/*
 * Cancels selected power grants made inside TitanPowerHelper. At the start of
 * handleEatingCompletion or tryShifterInheritFromVillager it records, per thread, the player tied
 * to the titan and the power stored under the villager's method_5667 value. grantPowerToPlayer is
 * then skipped when called with that same player and power. Return hooks clear the record. A
 * thread-local flag marks eating completion in progress, so that a tryShifterInheritFromVillager
 * call made during it keeps the eating record instead of replacing or clearing it.
 */
package net.galdelix.mixin.dannys;

import daot.TitanPowerData;
import daot.TitanPowerHelper;
import daot.TitanPowerType;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1646;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.galdelix.handler.TitanKillHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TitanPowerHelper.class, remap = false)
public abstract class TitanPowerStorageMixin {
    /**
     * Null means no grant is to be cancelled; set only between a HEAD hook and its matching RETURN
     * hook.
     */
    @Unique
    private static final ThreadLocal<StorageGrant> galdelix$storageGrant = new ThreadLocal<>();
    /**
     * Defaults to false, so remove() resets it to false rather than leaving null.
     */
    @Unique
    private static final ThreadLocal<Boolean> galdelix$insideEatingCompletion = ThreadLocal.withInitial(() -> false);

    @Inject(method = "handleEatingCompletion", at = @At("HEAD"))
    private static void galdelix$captureEatingStorageGrant(
            class_1588 titan,
            class_1309 eater,
            class_3218 level,
            CallbackInfo ci
    ) {
        // Clears any record left over from an earlier call, since Mixin RETURN hooks do not run
        // when the target throws.
        galdelix$storageGrant.remove();
        if (!TitanKillHandler.allowAbsorptionTitan(titan)) {
            galdelix$insideEatingCompletion.remove();
            return;
        }

        // Set even when the eater is not a villager, so any villager-inherit call during this
        // completion skips its own capture.
        galdelix$insideEatingCompletion.set(true);
        if (!(eater instanceof class_1646 meal)) {
            return;
        }

        // With no matching passenger, or no power stored for this villager, nothing is recorded
        // and grants proceed normally.
        class_3222 player = galdelix$findPassengerPlayer(titan);
        TitanPowerType power = TitanPowerData.get(level).getPower(meal.method_5667());
        if (player != null && power != null) {
            galdelix$storageGrant.set(new StorageGrant(player, power));
        }
    }

    @Inject(method = "handleEatingCompletion", at = @At("RETURN"))
    private static void galdelix$clearEatingStorageGrant(
            class_1588 titan,
            class_1309 eater,
            class_3218 level,
            CallbackInfo ci
    ) {
        // Runs on every normal return, leaving both values at their defaults for the next call on
        // this thread.
        galdelix$storageGrant.remove();
        galdelix$insideEatingCompletion.remove();
    }

    @Inject(method = "tryShifterInheritFromVillager", at = @At("HEAD"))
    private static void galdelix$captureKilledVillagerStorageGrant(
            class_1297 killer,
            class_1646 villager,
            class_3218 level,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The eating path has already captured its own grant.
        if (Boolean.TRUE.equals(galdelix$insideEatingCompletion.get())) {
            return;
        }

        galdelix$storageGrant.remove();
        // A null killer or a disallowed one leaves no record, so grants are not cancelled.
        if (killer == null || !TitanKillHandler.allowAbsorptionTitan(killer)) {
            return;
        }

        class_3222 player = TitanPowerHelper.getShifterDriver(killer, level);
        TitanPowerType power = TitanPowerData.get(level).getPower(villager.method_5667());
        if (player != null && power != null) {
            galdelix$storageGrant.set(new StorageGrant(player, power));
        }
    }

    @Inject(method = "tryShifterInheritFromVillager", at = @At("RETURN"))
    private static void galdelix$clearKilledVillagerStorageGrant(
            class_1297 killer,
            class_1646 villager,
            class_3218 level,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // During eating completion the record belongs to the outer call and must survive until its
        // own RETURN hook clears it.
        if (!Boolean.TRUE.equals(galdelix$insideEatingCompletion.get())) {
            galdelix$storageGrant.remove();
        }
    }

    // Skips the direct grant when it matches the captured absorption, so the power is not given to the player.
    @Inject(method = "grantPowerToPlayer", at = @At("HEAD"), cancellable = true)
    private static void galdelix$redirectGrantToStorage(
            class_3222 player,
            TitanPowerType power,
            class_3218 level,
            CallbackInfo ci
    ) {
        StorageGrant storageGrant = galdelix$storageGrant.get();
        if (storageGrant == null) {
            return;
        }

        // The receiving player must also pass the absorption check, not only the titan that was
        // recorded.
        if (!TitanKillHandler.allowAbsorptionTitan(player)) {
            return;
        }

        // Players are matched by method_5667 value, not by reference. For example, a record of (P,
        // ATTACK) cancels a grant of (P, ATTACK) but lets a grant of (P, BEAST) through.
        if (storageGrant.player().method_5667().equals(player.method_5667()) && storageGrant.power() == power) {
            ci.cancel();
        }
    }

    @Unique
    private static class_3222 galdelix$findPassengerPlayer(class_1588 titan) {
        // Returns the first class_3222 passenger in the order given by method_5685, or null if
        // there is none.
        for (class_1297 passenger : titan.method_5685()) {
            if (passenger instanceof class_3222 player) {
                return player;
            }
        }
        return null;
    }

    /**
     * Pairs the player and power captured by a HEAD hook for comparison in grantPowerToPlayer.
     */
    @Unique
    private record StorageGrant(class_3222 player, TitanPowerType power) {
    }
}
