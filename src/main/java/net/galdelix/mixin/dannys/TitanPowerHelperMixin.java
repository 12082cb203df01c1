/*
 * Wraps TitanPowerHelper entry points with paired HEAD and RETURN injections: the HEAD hook stores
 * the player and power involved in thread-local slots, and the RETURN hook reads them, clears them
 * and acts once the library has finished. For an eaten player it completes the devour or marks it
 * pending; for an eaten or killed villager it rolls one random variant. A flag held during eating
 * completion makes the villager-inheritance capture stand aside. After any grant, a held non-base
 * variant wins over the base tag and the loadout is re-synced.
 */
package net.galdelix.mixin.dannys;

import daot.TitanPowerData;
import daot.TitanPowerHelper;
import daot.TitanPowerType;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1646;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.galdelix.GaldeLixMod;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.handler.TitanKillHandler;
import net.galdelix.network.AssignTitanAbilityPacket;
import net.galdelix.util.TitanUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <h1>SDAOT Titan Power Helper Mixin</h1>
 *
 * <p>This mixin augments shared AoTPowers inheritance/grant flows with SDAOT
 * lineage rules without forking the library.</p>
 */
@Mixin(value = TitanPowerHelper.class, remap = false)
public abstract class TitanPowerHelperMixin {
    /**
     * Extra form tags cleared in galdelix$applyRandomVariant when the rolled power is JAW,
     * COLOSSAL or BEAST respectively.
     */
    @Unique private static final String GALDELIX_FALCO_WING_FORM_TAG = "falco_jaw_wing_form";
    @Unique private static final String GALDELIX_HALF_COLOSSAL_FORM_TAG = "half_colossal_form";
    @Unique private static final String GALDELIX_SUPPORTER_CAT_BEAST_FORM_TAG = "support_catbeast_real_cat_form";

    /**
     * Slots are per thread, so a value set in a HEAD hook is seen only by the matching RETURN hook
     * on the same thread.
     */
    @Unique private static final ThreadLocal<class_3222> galdelix$inheritingPlayer = new ThreadLocal<>();
    @Unique private static final ThreadLocal<TitanPowerType> galdelix$inheritedPower = new ThreadLocal<>();
    @Unique private static final ThreadLocal<class_3222> galdelix$devouringPlayer = new ThreadLocal<>();
    @Unique private static final ThreadLocal<TitanPowerType> galdelix$devouredPower = new ThreadLocal<>();
    /**
     * True only between the eating HEAD and RETURN hooks, and only for titans passing
     * allowAbsorptionTitan.
     */
    @Unique private static final ThreadLocal<Boolean> galdelix$handlingEatingCompletion = new ThreadLocal<>();
    @Unique private static final ThreadLocal<PlayerDevourContext> galdelix$playerDevour = new ThreadLocal<>();

    /**
     * Snapshot taken at HEAD: the eater, the victim's Titan types, and an unmodifiable copy of the
     * types the eater already had active.
     */
    @Unique
    private record PlayerDevourContext(
            class_3222 killer,
            List<String> titanTypes,
            Set<String> killerActiveBefore
    ) {
    }

    /**
     * Captures the controlling player and the devoured target's powers before
     * the library completes the eating.
     */
    @Inject(method = "handleEatingCompletion", at = @At("HEAD"))
    private static void galdelix$captureDevouredVillagerPower(
            class_1588 titan,
            class_1309 target,
            class_3218 level,
            CallbackInfo ci
    ) {
        // Drops values left by an earlier call whose RETURN hook never ran, such as one that
        // threw.
        galdelix$devouringPlayer.remove();
        galdelix$devouredPower.remove();
        galdelix$playerDevour.remove();
        // For rejected titans every slot stays empty, so the RETURN hook does nothing.
        if (!TitanKillHandler.allowAbsorptionTitan(titan)) {
            galdelix$handlingEatingCompletion.remove();
            return;
        }
        galdelix$handlingEatingCompletion.set(true);
        class_3222 controllingPlayer = galdelix$findControllingPlayer(titan);
        // With no controlling player, a player victim falls through to the villager check and is
        // ignored.
        if (target instanceof class_3222 victim && controllingPlayer != null) {
            List<String> victimPowers = TitanKillHandler.snapshotPlayerTitanPowers(victim);
            Set<String> activeBefore = new LinkedHashSet<>();
            for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
                if (TitanUtil.hasActiveTitan(controllingPlayer, titanType)) {
                    activeBefore.add(titanType);
                }
            }
            // A victim with no powers gets no context, so nothing is completed or marked for them
            // at RETURN.
            if (!victimPowers.isEmpty()) {
                galdelix$playerDevour.set(new PlayerDevourContext(
                        controllingPlayer,
                        victimPowers,
                        Set.copyOf(activeBefore)
                ));
            }
            return;
        }
        if (!(target instanceof class_1646 villager)) {
            return;
        }

        class_3222 player = controllingPlayer;
        // The power is looked up by the villager's method_5667() value; none found means nothing
        // is stored.
        TitanPowerType power = TitanPowerData.get(level).getPower(villager.method_5667());

        if (player != null && power != null) {
            galdelix$devouringPlayer.set(player);
            galdelix$devouredPower.set(power);
        }
    }

    /**
     * Completes a player devour, and applies a random variant when a
     * controlling player inherited a villager's power by eating.
     */
    @Inject(method = "handleEatingCompletion", at = @At("RETURN"))
    private static void galdelix$chooseDevouredVillagerVariant(
            class_1588 titan,
            class_1309 target,
            class_3218 level,
            CallbackInfo ci
    ) {
        // Everything is read, then all slots and the eating flag are cleared before any handler
        // runs below.
        PlayerDevourContext playerDevour = galdelix$playerDevour.get();
        class_3222 player = galdelix$devouringPlayer.get();
        TitanPowerType power = galdelix$devouredPower.get();

        galdelix$playerDevour.remove();
        galdelix$devouringPlayer.remove();
        galdelix$devouredPower.remove();
        galdelix$handlingEatingCompletion.remove();
        // Completion needs a stored context and method_5805() false for the victim; the eater is
        // reverted only if the titan has not been removed (method_31481 false) and is a pure
        // Titan.
        if (playerDevour != null && target instanceof class_3222 victim && !victim.method_5805()) {
            TitanKillHandler.completePlayerDevour(
                    playerDevour.killer(),
                    victim,
                    playerDevour.titanTypes(),
                    playerDevour.killerActiveBefore()
            );
            if (!titan.method_31481() && TitanPowerHelper.isPureTitan(titan)) {
                TitanPowerHelperAccessor.galdelix$revertPlayerToHuman(playerDevour.killer(), titan, level);
            }
        } else if (playerDevour != null
                && target instanceof class_3222 victim
                && DownedPlayerHandler.isDowned(victim)) {
            // A victim that is still passing method_5805() but downed is marked pending against
            // the killer and this titan.
            TitanKillHandler.markPendingPureTitanDevour(victim, playerDevour.killer(), titan.method_5667());
        }

        // The roll also requires the power's tag name in method_5752() after the library returned.
        if (player == null || power == null
                || !TitanKillHandler.allowAbsorptionTitan(player)
                || !player.method_5752().contains(power.getTagName())) {
            return;
        }

        galdelix$applyRandomVariant(player, power, level);
    }

    /**
     * Captures the shifter driver and the villager's power before the library
     * resolves the inheritance.
     */
    @Inject(method = "tryShifterInheritFromVillager", at = @At("HEAD"))
    private static void galdelix$captureVillagerPower(
            class_1297 killer,
            class_1646 villager,
            class_3218 level,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Cleared first so an early return leaves both slots empty and the RETURN hook skips.
        galdelix$inheritingPlayer.remove();
        galdelix$inheritedPower.remove();

        // While an eating completion runs on this thread, nothing is captured; that path rolls its
        // own variant.
        if (killer == null
                || !TitanKillHandler.allowAbsorptionTitan(killer)
                || Boolean.TRUE.equals(galdelix$handlingEatingCompletion.get())) {
            return;
        }

        // The shifter driver, not the killer entity, receives the variant.
        class_3222 player = TitanPowerHelper.getShifterDriver(killer, level);
        TitanPowerType power = TitanPowerData.get(level).getPower(villager.method_5667());

        if (player != null && power != null) {
            galdelix$inheritingPlayer.set(player);
            galdelix$inheritedPower.set(power);
        }
    }

    /**
     * Applies a random SDAOT variant when the library's inheritance succeeded.
     */
    @Inject(method = "tryShifterInheritFromVillager", at = @At("RETURN"))
    private static void galdelix$chooseInheritedVariant(
            class_1297 killer,
            class_1646 villager,
            class_3218 level,
            CallbackInfoReturnable<Boolean> cir
    ) {
        class_3222 player = galdelix$inheritingPlayer.get();
        TitanPowerType power = galdelix$inheritedPower.get();
        galdelix$inheritingPlayer.remove();
        galdelix$inheritedPower.remove();

        // Boolean.TRUE.equals treats a null return value as failure.
        if (!Boolean.TRUE.equals(cir.getReturnValue())
                || player == null
                || power == null
                || !TitanKillHandler.allowAbsorptionTitan(player)) {
            return;
        }

        galdelix$applyRandomVariant(player, power, level);
    }

    /**
     * Removes the base tag written by the library when the player already holds
     * another variant, then refreshes the ability loadout.
     */
    @Inject(method = "grantPowerToPlayer", at = @At("RETURN"))
    private static void galdelix$preventBaseTagFromOverwritingVariant(
            class_3222 player,
            TitanPowerType power,
            class_3218 level,
            CallbackInfo ci
    ) {
        // getFirst throws on an empty list, so every power needs at least one absorption variant;
        // index 0 is the base tag.
        List<String> variants = galdelix$getVariants(power);
        String baseTag = variants.getFirst();

        String grantedVariant = baseTag;
        // Example: variants [base, A, B] with B held: base goes to method_5738 and B becomes the
        // granted variant; holding A and B picks A, the earlier index; holding neither keeps base.
        for (int i = 1; i < variants.size(); i++) {
            if (player.method_5752().contains(variants.get(i))) {
                player.method_5738(baseTag);
                grantedVariant = variants.get(i);
                break;
            }
        }
        // Runs on every grant, so the loadout follows whichever variant was kept.
        TitanAbilityLoadoutData.initializeDefaultLoadout(player, grantedVariant);
        AssignTitanAbilityPacket.sync(player);
    }

    /** Replaces the player's variant tags with one randomly chosen natural variant. */
    @Unique
    private static void galdelix$applyRandomVariant(
            class_3222 player, TitanPowerType power, class_3218 level) {
        // rewards must be non-empty, because get on an empty list throws.
        List<String> variants = galdelix$getVariants(power);
        List<String> rewards = TitanUtil.getNaturalAcquisitionVariants(power.getTagName());
        // The index comes from method_43048 bounded by rewards.size(); with three rewards only
        // indices 0 to 2 are valid for get.
        String selectedVariant = rewards.get(level.method_8409().method_43048(rewards.size()));
        // Each absorption variant goes to method_5738 in plain and active form before the selected
        // one is added.
        for (String variant : variants) {
            player.method_5738(variant);
            player.method_5738(TitanUtil.activeTag(variant));
        }
        if (power == TitanPowerType.JAW) {
            player.method_5738(GALDELIX_FALCO_WING_FORM_TAG);
        } else if (power == TitanPowerType.COLOSSAL) {
            player.method_5738(GALDELIX_HALF_COLOSSAL_FORM_TAG);
        } else if (power == TitanPowerType.BEAST) {
            player.method_5738(GALDELIX_SUPPORTER_CAT_BEAST_FORM_TAG);
        }
        // Only the active tag of the selected variant is added, not its plain tag.
        player.method_5780(TitanUtil.activeTag(selectedVariant));
        TitanAbilityLoadoutData.initializeDefaultLoadout(player, selectedVariant);
        AssignTitanAbilityPacket.sync(player);
        GaldeLixMod.LOGGER.info(
                "Player {} inherited {} and rolled titan variant {}",
                player.method_5477().getString(),
                power.getDisplayName(),
                selectedVariant
        );
    }

    /**
     * A null result disables both the player and villager devour paths in the HEAD hook.
     */
    @Unique
    private static class_3222 galdelix$findControllingPlayer(class_1588 titan) {
        return TitanKillHandler.resolveControllingTitanPlayer(titan);
    }

    /**
     * Base tag comes first, as the grantPowerToPlayer hook expects.
     */
    @Unique
    private static List<String> galdelix$getVariants(TitanPowerType power) {
        return TitanUtil.getAbsorptionVariants(power.getTagName());
    }
}
