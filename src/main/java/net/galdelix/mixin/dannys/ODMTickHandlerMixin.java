/*
 * Adjusts ODMTickHandler: while skill progression is enabled, HEAD injections replace its tuning
 * getters with values from SkillProgressionClientData, and the VME chestplate counts as worn gear.
 * Around each applyHookMovement call, a HEAD hook stores the velocity and the efficient-reeling
 * flag in thread-locals, and the gas redirect reads that flag partway through the call. RETURN
 * hooks then isolate the ODM velocity change, rescale it by the family multiplier, cap total speed
 * at 3.5 and add key-driven vertical movement. The thread-locals link these steps, so the HEAD
 * capture has to run before both the redirect and the RETURN hooks.
 */
package net.galdelix.mixin.dannys;

import daot.HookPoint;
import daot.ODMTickHandler;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.galdelix.GaldeLixMod;
import net.galdelix.client.DashClientHandler;
import net.galdelix.client.NonShifterPassiveClientHandler;
import net.galdelix.data.FamilyODMData;
import net.galdelix.data.SkillProgressionClientData;
import net.galdelix.handler.SkillProgressionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ODMTickHandler.class)
public class ODMTickHandlerMixin {

    /**
     * Makes isWearingODMGear also accept the VME chestplate.
     */
    @Inject(method = "isWearingODMGear", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onIsWearingODMGear(class_746 player, CallbackInfoReturnable<Boolean> cir) {
        class_1799 chestItem = player.method_6118(class_1304.field_6174);
        // A match forces true and skips the original check; any other chest item falls through to
        // the original unchanged.
        if (chestItem.method_31574(GaldeLixMod.VME_CHESTPLATE)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Per-player boost level keyed by UUID and read at the end of applyHookMovement; a missing
     * entry counts as 0.0, and the value is clamped to 0..1 before use.
     */
    @Shadow
    private static Map<UUID, Double> boostLevels;

    /**
     * Passed on to consumeOdmGas so the gas cost can depend on whether the handler is boosting.
     */
    @Shadow
    private static boolean currentlyBoosting;

    private static final Logger LOGGER =
            LoggerFactory.getLogger("galdelix-odm");

    /**
     * Bounds for the family ODM multiplier: values below 0.1 are raised without logging, and
     * values above 5.0 are lowered with a warning.
     */
    private static final float MIN_ODM_MULTIPLIER = 0.1f;
    private static final float MAX_ODM_MULTIPLIER = 5.0f;
    /**
     * Limit on the length of the whole velocity vector after the multiplier is applied, not only
     * on the ODM part of it.
     */
    private static final double MAX_SAFE_DELTA_MOVEMENT = 3.5;
    /**
     * Vertical velocity added or removed per tick while a hook is latched and a movement key is
     * held.
     */
    private static final double VERTICAL_SPEED = 0.08;

    /** Stores the player's pre-ODM velocity so we can isolate the ODM delta. */
    private static final ThreadLocal<class_243> preODMVelocity = new ThreadLocal<>();

    /** Tracks whether this tick qualifies for the efficient-reeling +10% bonus. */
    private static final ThreadLocal<Boolean> efficientReeling = ThreadLocal.withInitial(() -> false);

    @Inject(method = "getGasTickInterval", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getGasTickInterval(CallbackInfoReturnable<Integer> cir) {
        // With progression on, the interval getter returns 10; with it off, the original body
        // runs.
        if (SkillProgressionClientData.isProgressionEnabled()) {
            cir.setReturnValue(10);
        }
    }

    /**
     * The getters below follow the same pattern: with progression enabled, the value comes from
     * SkillProgressionClientData and the original body is skipped; with it disabled, the original
     * runs.
     */
    @Inject(method = "getBasePullSpeed", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getBasePullSpeed(CallbackInfoReturnable<Double> cir) {
        if (SkillProgressionClientData.isProgressionEnabled()) {
            cir.setReturnValue(SkillProgressionClientData.basePull());
        }
    }

    @Inject(method = "getDualHookPullMultiplier", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getDualHookPullMultiplier(CallbackInfoReturnable<Double> cir) {
        if (SkillProgressionClientData.isProgressionEnabled()) {
            double base = SkillProgressionClientData.basePull();
            // The getter returns a multiplier, so the absolute dual-hook pull becomes a ratio to
            // the base pull. For base 0.2 and dual 0.3 it returns 1.5, and a base of zero or less
            // returns 1.0, which avoids dividing by zero.
            cir.setReturnValue(base <= 0.0 ? 1.0 : SkillProgressionClientData.dualPull() / base);
        }
    }

    @Inject(method = "getDualHookBoostPullMultiplier", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getDualHookBoostPullMultiplier(CallbackInfoReturnable<Double> cir) {
        if (SkillProgressionClientData.isProgressionEnabled()) {
            double dual = SkillProgressionClientData.dualPull();
            // Fully boosted dual pull divided by plain dual pull, so dual × result equals the
            // configured boosted value: 0.45 / 0.3 gives 1.5. A dual pull that is not positive
            // gives 1.0.
            cir.setReturnValue(dual <= 0.0 ? 1.0 : SkillProgressionClientData.fullyBoostedDualPull() / dual);
        }
    }

    @Inject(method = "getBaseOrbitSpeed", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getBaseOrbitSpeed(CallbackInfoReturnable<Double> cir) {
        if (SkillProgressionClientData.isProgressionEnabled()) {
            cir.setReturnValue(SkillProgressionClientData.baseOrbit());
        }
    }

    @Inject(method = "getBoostOrbitMultiplier", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getBoostOrbitMultiplier(CallbackInfoReturnable<Double> cir) {
        if (SkillProgressionClientData.isProgressionEnabled()) {
            double base = SkillProgressionClientData.baseOrbit();
            // Fully boosted orbit divided by base orbit, so base × result equals the configured
            // boosted orbit; gives 1.0 when base is not positive.
            cir.setReturnValue(base <= 0.0 ? 1.0 : SkillProgressionClientData.fullyBoostedOrbit() / base);
        }
    }

    @Inject(method = "getUpwardLift", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getUpwardLift(CallbackInfoReturnable<Double> cir) {
        if (SkillProgressionClientData.isProgressionEnabled()) {
            cir.setReturnValue(SkillProgressionClientData.upwardLift());
        }
    }

    @Inject(method = "getMaxHookDistance", at = @At("HEAD"), cancellable = true, remap = false)
    private static void galdelix$getMaximumHookDistance(CallbackInfoReturnable<Double> cir) {
        if (SkillProgressionClientData.isProgressionEnabled()) {
            cir.setReturnValue(SkillProgressionClientData.maximumHookDistance());
        }
    }

    @ModifyConstant(method = "applyHookMovement", constant = @Constant(doubleValue = 1.5), remap = false)
    private static double galdelix$keepConfiguredOrbitAsMaximum(double original) {
        // Every 1.5 double literal in applyHookMovement becomes 1.0 while progression is on, so
        // whatever that factor scaled uses the configured value as it is.
        return SkillProgressionClientData.isProgressionEnabled() ? 1.0 : original;
    }

    @Redirect(
            method = "applyHookMovement",
            at = @At(
                    value = "INVOKE",
                    target = "Ldaot/DannysAot;consumeGasFromGear(Lnet/minecraft/class_1799;ILnet/minecraft/class_1657;)Z"))
    private static boolean galdelix$consumeConfiguredGas(class_1799 stack, int baseAmount, class_1657 player) {
        // Only class_746 players get the passive adjustment. The efficient-reeling flag was set by
        // capturePreODMVelocity at the start of this same applyHookMovement call, and outside that
        // window the thread-local reads as false.
        int amount = player instanceof class_746 localPlayer
                ? NonShifterPassiveClientHandler.adjustedGasCost(localPlayer, baseAmount, efficientReeling.get())
                : baseAmount;
        // A cost of zero or less counts as success without touching the stack; otherwise
        // consumeOdmGas decides, and it is also told whether the handler is boosting.
        return amount <= 0 || SkillProgressionHandler.consumeOdmGas(stack, amount, player, currentlyBoosting);
    }

    /**
     * Retrieves the player's ODM multiplier with safety bounds checking.
     * Logs warnings for suspicious values and applies defensive clamping.
     *
     * @param player The player to get the multiplier for
     * @return Safe ODM multiplier clamped to [0.1, 5.0]
     */
    private static float getSafeOdmMultiplier(class_746 player) {
        // Reads the multiplier from the family data for this player's UUID. For example, 7.2
        // becomes 5.0 with a warning, 0.05 becomes 0.1 with no log, and NaN becomes 1.0.
        float multiplier = FamilyODMData.getClientData(player.method_5667()).getOdmSpeedMultiplier();

        // Defensive check: if multiplier is NaN or Infinity, reset to 1.0
        if (Float.isNaN(multiplier) || Float.isInfinite(multiplier)) {
            LOGGER.warn("ODM multiplier for {} is NaN or Infinity, resetting to 1.0", player.method_5667());
            return 1.0f;
        }

        // Clamp to safe operating range
        if (multiplier < MIN_ODM_MULTIPLIER) {
            return MIN_ODM_MULTIPLIER;
        }
        if (multiplier > MAX_ODM_MULTIPLIER) {
            LOGGER.warn("ODM multiplier {} exceeds maximum, clamping to {}. May indicate data corruption.",
                       multiplier, MAX_ODM_MULTIPLIER);
            return MAX_ODM_MULTIPLIER;
        }

        return multiplier;
    }

    @Inject(method = "applyHookMovement", at = @At("HEAD"), remap = false)
    private static void capturePreODMVelocity(class_746 player, HookPoint leftHand, HookPoint rightHand, CallbackInfo ci) {
        // Runs before the original body, so the stored velocity leaves out anything ODM adds this
        // tick.
        preODMVelocity.set(player.method_18798());
        // Computed once here, before both the gas redirect and the RETURN hook read it.
        efficientReeling.set(NonShifterPassiveClientHandler.isEfficientlyReeling(player, leftHand, rightHand));
    }

    @Inject(method = "applyHookMovement", at = @At("RETURN"), remap = false)
    private static void applyFamilyMultiplierAndClamp(class_746 player, HookPoint leftHand, HookPoint rightHand, CallbackInfo ci) {
        class_243 preVelocity = preODMVelocity.get();
        // Null means no HEAD capture happened on this thread for this call, so the velocity stays
        // as the original computed it.
        if (preVelocity == null) {
            return;
        }
        // Cleared at once so that a later call whose HEAD hook did not run cannot reuse a stale
        // value.
        preODMVelocity.remove();

        // Compute the ODM delta: the velocity change that ODM physics added this tick
        class_243 postODMVelocity = player.method_18798();
        class_243 odmDelta = postODMVelocity.method_1020(preVelocity);

        // Efficient reeling scales only the ODM contribution: a delta of (0, 0, 0.5) becomes (0,
        // 0, 0.55). The flag is then cleared just as the velocity was.
        if (efficientReeling.get()) {
            odmDelta = odmDelta.method_1021(1.10);
        }
        efficientReeling.remove();

        // Only when a latched hook sits above the player does the code add desiredLift minus base
        // × (1 + boost) to the Y delta. With base 0.1, fully boosted 0.15 and boost 0.5, that is
        // 0.125 − 0.15 = −0.025; at boost 0 it adds nothing.
        if (SkillProgressionClientData.isProgressionEnabled()
                && galdelix$hasHookAbovePlayer(player, leftHand, rightHand)) {
            // Unknown players get 0.0, and the clamp keeps a stray value such as 1.4 from pushing
            // the blend past the fully boosted lift.
            double boostLevel = Math.clamp(
                    boostLevels.getOrDefault(player.method_5667(), 0.0), 0.0, 1.0);
            double baseLift = SkillProgressionClientData.upwardLift();
            double currentBoostedLift = baseLift * (1.0 + boostLevel);
            double desiredLift = baseLift
                    + (SkillProgressionClientData.fullyBoostedUpwardLift() - baseLift) * boostLevel;
            odmDelta = odmDelta.method_1031(0.0, desiredLift - currentBoostedLift, 0.0);
        }

        // The multiplier scales only the ODM delta and leaves the pre-hook velocity as it is: pre
        // (0, 0, 0.2), delta (0, 0, 1) and multiplier 2 give (0, 0, 2.2).
        float multiplier = getSafeOdmMultiplier(player);
        class_243 newVelocity = preVelocity.method_1019(odmDelta.method_1021(multiplier));

        // Clamp total speed to prevent dangerous acceleration.
        double speed = newVelocity.method_1033();
        // Caps speed but keeps direction: a velocity of length 4.0 is rescaled to length 3.5,
        // while lengths at or below 3.5 pass unchanged.
        if (speed > MAX_SAFE_DELTA_MOVEMENT) {
            newVelocity = newVelocity.method_1029().method_1021(MAX_SAFE_DELTA_MOVEMENT);
        }

        player.method_18799(newVelocity);
        // Called after each velocity write in these RETURN hooks, once the final velocity is
        // already set.
        DashClientHandler.preserveAfterOdm(player);
    }

    /**
     * Enables vertical movement control on ODM: While ODM is attached (player has one or
     * more hooks latched to surfaces), pressing W or S adds climb/descent velocity.
     */
    @Inject(method = "applyHookMovement", at = @At("RETURN"), remap = false)
    private static void applyVerticalMovement(class_746 player, HookPoint leftHand, HookPoint rightHand, CallbackInfo ci) {
        // Check if ODM is attached (player has at least one latched hook).
        boolean hasLeftHand = leftHand.active && !leftHand.isExtending && !leftHand.isRetracting;
        boolean hasRightHand = rightHand.active && !rightHand.isExtending && !rightHand.isRetracting;
        // A hook counts only when it is active and neither extending nor retracting; this is the
        // same test galdelix$isLatchedAbove uses, minus the height check.
        if (!hasLeftHand && !hasRightHand) {
            return;  // ODM not attached, no vertical control.
        }

        // Only apply vertical movement if the player is actively pressing W or S.
        class_310 mc = class_310.method_1551();
        boolean pressingW = mc.field_1690.field_1894.method_1434();
        boolean pressingS = mc.field_1690.field_1881.method_1434();
        if (!pressingW && !pressingS) {
            return;
        }

        // Holding both keys adds 0.08 and subtracts 0.08, so Y is unchanged, yet the velocity is
        // still rewritten and preserveAfterOdm still runs.
        double yChange = 0.0;
        if (pressingW) {
            yChange += VERTICAL_SPEED;   // Climb up.
        }
        if (pressingS) {
            yChange -= VERTICAL_SPEED;   // Descend down.
        }

        class_243 vel = player.method_18798();
        // Only the vertical component changes; the two horizontal components are copied from the
        // current velocity.
        player.method_18800(vel.field_1352, vel.field_1351 + yChange, vel.field_1350);
        DashClientHandler.preserveAfterOdm(player);
    }

    /**
     * True if either hook is latched above the player; this decides whether the lift correction
     * applies.
     */
    private static boolean galdelix$hasHookAbovePlayer(class_746 player, HookPoint leftHand, HookPoint rightHand) {
        return galdelix$isLatchedAbove(player, leftHand) || galdelix$isLatchedAbove(player, rightHand);
    }

    /**
     * A latched hook with a null position never counts; otherwise the hook's vertical coordinate
     * must be strictly greater than the player's method_23318 value.
     */
    private static boolean galdelix$isLatchedAbove(class_746 player, HookPoint hook) {
        return hook.active && !hook.isExtending && !hook.isRetracting
                && hook.position != null
                && hook.position.field_1351 > player.method_23318();
    }
}
