/*
 * Extends Attack2TitanEntity with grappling hooks and a togglable pair of blades. Hook behaviour
 * lives in a LeviTitanHooks instance, which the tick, travel, jump, death and method_5740
 * overrides consult, and its state is kept in a tracked value. Each client tick updates flight
 * flags, and hookFlightAnimation turns them into fly or stop_fly. Ability slot 8 swaps reloaded
 * blades into or out of both hands on the server, with a 10-tick cooldown. While both are held,
 * attacks 1, 2, 10 and 11 hit 1.75 times harder and play a slash sound. Riding speed is 1.5 times
 * the base, and health and damage are 2 times.
 */
package net.galdelix.entity;

import daot.BladeItem;
import daot.DannysAot;
import daot.ModSounds;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;

import software.bernie.geckolib.animation.RawAnimation;

public final class LeviTitanEntity extends Attack2TitanEntity {
    /**
     * Hook state is a class_2487 in the entity's tracked data, starting empty, read by hookState
     * and written by setHookState.
     */
    private static final class_2940<class_2487> HOOK_STATE = class_2945.method_12791(LeviTitanEntity.class, class_2943.field_13318);

    private final LeviTitanHooks hooks = new LeviTitanHooks(this);

    public static final String SHIFTER_TAG = "supporter_levititan";

    /** Ability id and slot of the ODM blade toggle. */
    public static final String BLADES_ABILITY = "levi_odm_blades";
    public static final int BLADES_SLOT = 8;

    private int bladeToggleCooldown;

    private static final RawAnimation HOOK_FLY = RawAnimation.begin().thenPlayAndHold("fly");
    private static final RawAnimation HOOK_STOP_FLY = RawAnimation.begin().thenPlayAndHold("stop_fly");
    private int hookStopAnimationTicks;
    private boolean wasHookFlying;

    public RawAnimation hookFlightAnimation() {
        // Null means no hook animation applies. Attacking, grabbing, throwing and eating suppress
        // hook flight animations.
        if (!hooks.usable() || isTitanAttacking() || isGrabbing() || isThrowCharging() || isThrowing() || isEating()) {
            return null;
        }
        if (wasHookFlying) {
            return HOOK_FLY;
        }
        return hookStopAnimationTicks > 0 ? HOOK_STOP_FLY : null;
    }

    /**
     * Tracks hooked flight on the client so {@link #hookFlightAnimation()} can pick
     * the fly animation, followed by a short stop_fly after landing or letting go.
     */
    private void tickHookFlightAnimation() {
        if (!hooks.usable()) {
            wasHookFlying = false;
            hookStopAnimationTicks = 0;
            return;
        }
        boolean flying = hooks.attached() && !method_24828();
        if (flying) {
            hookStopAnimationTicks = 0;
        } else if (wasHookFlying) {
            // When flight ends the counter is set to 4 and counts down on later ticks, so stop_fly
            // is returned for four ticks before null.
            hookStopAnimationTicks = 4;
        } else if (hookStopAnimationTicks > 0) {
            hookStopAnimationTicks--;
        }
        wasHookFlying = flying;
    }

    public LeviTitanEntity(class_1299<? extends class_1308> type, class_1937 level) {
        super(type, level);
        // Sets drop chances of 0 for both hands, which is where the blade toggle puts blades.
        method_5946(class_1304.field_6173, 0.0F);
        method_5946(class_1304.field_6171, 0.0F);
    }

    /** True while blades are held in both hands. */
    public boolean hasOdmBlades() {
        // Both hands must hold a blade. A single blade counts as none, so the toggle then equips
        // both.
        return method_6047().method_31574(DannysAot.BLADE) && method_6079().method_31574(DannysAot.BLADE);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(HOOK_STATE, new class_2487());
    }

    public LeviTitanHooks hooks() {
        return hooks;
    }

    public class_2487 hookState() {
        return field_6011.method_12789(HOOK_STATE);
    }

    public void setHookState(class_2487 state) {
        field_6011.method_12778(HOOK_STATE, state);
    }

    /**
     * hooks is assigned only after the super constructor returns, so the null check covers any
     * call made during construction.
     */
    @Override public boolean method_5740() { return hooks != null && hooks.attached() || super.method_5740(); }
    /**
     * When hooks.travel handles the movement input it returns true, and the base travel is
     * skipped.
     */
    @Override public void method_6091(class_243 input) { if (!hooks.travel(input)) super.method_6091(input); }
    // no jump while the hooks are in use
    @Override public void triggerJump(class_1657 player) { if (!hooks.usingHooks()) super.triggerJump(player); }

    /** Ridden speed, attack damage and health multipliers. */
    private static final float SPEED_MULTIPLIER = 1.5F;
    private static final float STRENGTH_MULTIPLIER = 2.0F;
    private static final double HEALTH_MULTIPLIER = 2.0;

    public static class_5132.class_5133 createAttributes() {
        return Attack2TitanEntity.createAttributes();
    }

    @Override
    protected float method_49485(class_1657 player) {
        return super.method_49485(player) * SPEED_MULTIPLIER;
    }

    @Override
    protected double getHealthMultiplier() {
        return super.getHealthMultiplier() * HEALTH_MULTIPLIER;
    }

    /**
     * The blades slot toggles the blade loadout on the server; every other slot
     * goes to the base titan.
     */
    @Override
    public void triggerAbility(int abilityNumber) {
        if (abilityNumber != BLADES_SLOT) {
            super.triggerAbility(abilityNumber);
            return;
        }
        // The toggle runs only on the server, for a living titan that is busy with none of the
        // listed actions, and at most once per 10 ticks.
        if (
                method_37908().method_8608()
                        || !method_5805()
                        || isDefeated()
                        || isIncapacitated()
                        || isTransforming()
                        || isDismounting()
                        || isKnocked()
                        || isTitanAttacking()
                        || isTitanClimbing()
                        || isGrabbing()
                        || isThrowing()
                        || isEating()
                        || bladeToggleCooldown > 0
        ) {
            return;
        }

        // Equipping puts a freshly reloaded blade in each hand, and dismissing empties both.
        boolean equip = !hasOdmBlades();
        method_5673(class_1304.field_6173, equip ? loadedGrip() : class_1799.field_8037);
        method_5673(class_1304.field_6171, equip ? loadedGrip() : class_1799.field_8037);
        bladeToggleCooldown = 10;

        // The pitch is lower for equipping and higher for dismissing.
        method_37908().method_8396(null, method_24515(), class_3417.field_14862.comp_349(), class_3419.field_15251, 2.0F, equip ? 0.7F : 0.9F);
        // The controlling passenger, if a player, is told which way the toggle went.
        if (method_5642() instanceof class_1657 player) {
            player.method_7353(class_2561.method_43471(equip
                    ? "message.galdelix.levi_blades.equipped"
                    : "message.galdelix.levi_blades.dismissed"), true);
        }
    }

    /** A freshly reloaded blade grip. */
    private static class_1799 loadedGrip() {
        class_1799 grip = new class_1799(DannysAot.BLADE);
        BladeItem.reloadBlade(grip);
        return grip;
    }

    /** Attacks 1, 2, 10 and 11 count as blade strikes while the blades are out. */
    private boolean isBladeStrike() {
        int attack = getAttackNumber();
        return hasOdmBlades() && (attack == 1 || attack == 2 || attack == 10 || attack == 11);
    }

    /** Base damage times the strength multiplier, with extra damage for blade strikes. */
    @Override
    protected float getAttackDamageMultiplier() {
        float strikes = 1.75F; // blade strikes hit harder
        // With a base multiplier of 1, a blade strike gives 1 × 2 × 1.75 = 3.5 and any other
        // attack gives 2.
        return super.getAttackDamageMultiplier() * STRENGTH_MULTIPLIER * (isBladeStrike() ? strikes : 1.0F);
    }

    /** Blade strikes play a slash sound instead of the base impact sound. */
    @Override
    protected void playAttackImpactSound() {
        if (isBladeStrike()) {
            this.method_37908().method_8396(null, method_24515(), ModSounds.SLASH1, class_3419.field_15251, 5.0F, 0.8F);
            return;
        }
        super.playAttackImpactSound();
    }
    @Override public void method_5773() {
        // Hooks tick before the base tick, so the base tick sees this tick's hook state.
        hooks.tick();
        super.method_5773();
        if (method_37908().method_8608()) {
            tickHookFlightAnimation();
        }
        if (!method_37908().method_8608()) {
            // The cooldown counts down on the server only, which is where the toggle runs.
            if (bladeToggleCooldown > 0) {
                bladeToggleCooldown--;
            }
            // Defeated, incapacitated or dismounting: the blades are cleared.
            if (isDefeated() || isIncapacitated() || isDismounting()) {
                // This runs every tick while any of these states holds.
                clearBlades();
            }
        }
    }

    /** Empties both hands. */
    private void clearBlades() {
        this.method_5673(class_1304.field_6173, class_1799.field_8037);
        this.method_5673(class_1304.field_6171, class_1799.field_8037);
    }

    @Override public void method_6078(class_1282 source) {
        // Hooks and hands are cleared before the base death handling runs.
        hooks.clear();
        clearBlades();
        super.method_6078(source);
    }

    // The boss bar shows the rider's name unless the rider has the titan_stealth tag.
    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);
        // Skipped when no boss bar exists.
        if (this.bossBar != null) {
            this.bossBar.method_5413(class_2561.method_43470(
                    player.method_5752().contains("titan_stealth")
                            ? "Levi Titan"
                            : "Levi Titan - " + player.method_5477().getString()));
        }
    }
}
