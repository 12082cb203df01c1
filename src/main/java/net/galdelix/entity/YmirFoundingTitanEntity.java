/*
 * A rideable giant shifter titan that keeps its parent's attack and hitbox machinery but scales
 * reach and damage, refuses sprinting, and freezes movement during three timed abilities.
 * triggerAbility starts a scream or one of two skills on the server and stores that state in
 * tracked data. animationPredicate reads that data on clients, while method_5773 counts the
 * server-side timers down and clears it. A single point from getNapeHitboxCenter is where the
 * rider sits and dismounts, and where the nape hitbox is moved every tick. Normal attacks get
 * longer durations and deal damage only in their last ten ticks.
 */
package net.galdelix.entity;

import daot.AttackTitanEyeEntity;
import daot.AttackTitanGrabEntity;
import daot.AttackTitanNapeEntity;
import daot.DannysAot;
import daot.DismountSmokeHelper;
import daot.ShifterMarkTracker;
import daot.TestShifterTitanEntity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.galdelix.mixin.dannys.AttackTitanEntityAccessor;
import net.galdelix.sound.GaldeLixSounds;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class YmirFoundingTitanEntity extends TestShifterTitanEntity {
    public static final String SHIFTER_TAG = "ymirfounding";

    /**
     * Every pose returns this same 14-wide, 70-tall box (see method_55694), so no pose changes the
     * titan's size.
     */
    private static final class_4048 YMIR_DIMENSIONS = class_4048.method_18384(14.0F, 70.0F);
    /**
     * 70 / 15 ≈ 4.67, the titan's height divided by 15; it multiplies both attack reach and attack
     * damage.
     */
    private static final double SCALE = 70.0D / 15.0D;
    /**
     * Height above the titan's position of the shared rider and nape anchor; the scream sound is
     * also played at this height.
     */
    private static final double RIDER_HEIGHT = 25.5D;
    /**
     * Horizontal distance of that anchor along the facing direction, so the rider sits 80 blocks
     * ahead of the titan's origin.
     */
    private static final double RIDER_FORWARD_OFFSET = 80.0D;
    /**
     * Sideways input is cut to a fifth, so strafing is much slower than moving forward.
     */
    private static final float LATERAL_INPUT_SCALE = 0.2F;
    private static final int ATTACK_1_DURATION_TICKS = 114;
    private static final int ATTACK_2_DURATION_TICKS = 120;
    /**
     * Damage from attacks 1 and 2 is held back until this many ticks before the attack's duration
     * ends.
     */
    private static final int FINAL_HIT_WINDOW_TICKS = 10;
    private static final int SCREAM_DURATION_TICKS = 361;
    private static final int SCREAM_SOUND_DELAY_TICKS = 80;
    private static final int SMASH_DURATION_TICKS = 159;
    private static final int PUNCH_DURATION_TICKS = 148;
    
    // Skill IDs
    private static final int NO_SKILL = 0;
    private static final int SMASH_SKILL = 1;
    private static final int PUNCH_SKILL = 2;

    /**
     * Tracked so clients, which never run the server countdowns, still know which animation to
     * show; screamTicks and skillTicks are only counted on the server.
     */
    private static final class_2940<Boolean> DATA_SCREAMING = class_2945.method_12791(YmirFoundingTitanEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> DATA_ACTIVE_SKILL = class_2945.method_12791(YmirFoundingTitanEntity.class, class_2943.field_13327);
    
    private int screamTicks;
    private int skillTicks;

    public YmirFoundingTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        return TestShifterTitanEntity.createAttributes();
    }

    /**
     * Moves the position 80 blocks along the yaw's facing direction and 25.5 up. At yaw 0 that is
     * (0, 25.5, 80) from the body; at yaw 90, sin is 1 and cos is 0, giving (-80, 25.5, 0). The
     * seat, the dismount point, the server nape hitbox and the renderer's nape sync all use it, so
     * changing it moves all four.
     */
    public class_243 getNapeHitboxCenter(class_243 bodyPosition, float bodyYaw) {
        // Add rotation based on body yaw
        float yawRad = (float) Math.toRadians(bodyYaw);
        double offsetX = -Math.sin(yawRad) * RIDER_FORWARD_OFFSET;
        double offsetZ = Math.cos(yawRad) * RIDER_FORWARD_OFFSET;
        return new class_243(bodyPosition.field_1352 + offsetX, bodyPosition.field_1351 + RIDER_HEIGHT, bodyPosition.field_1350 + offsetZ);
    }

    /**
     * Registers both tracked values with idle defaults after the parent's own entries.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DATA_SCREAMING, false);
        builder.method_56912(DATA_ACTIVE_SKILL, NO_SKILL);
    }

    public class_4048 method_55694(class_4050 pose) {
        return YMIR_DIMENSIONS;
    }

    protected double getAttackReachScale() {
        return SCALE;
    }

    @Override
    protected float getAttackDamageMultiplier() {
        // Amplify damage for the bigger model
        return (float) SCALE;
    }

    /**
     * Whatever value is requested, false is passed up, so the titan cannot sprint.
     */
    @Override
    public void method_5728(boolean sprinting) {
        super.method_5728(false);
    }

    /**
     * Returns zero while an ability runs, or when the parent's allowed input has a squared length
     * under 1e-6. Otherwise the forward value and the strafe value (scaled by 0.2) are rotated by
     * the rider's yaw minus the titan's yaw. With equal yaws, forward 1 and strafe 1 give (0.2, 0,
     * 1). With a 90 degree difference, sin is 1 and cos is 0, giving (-1, 0, 0.2).
     */
    @Override
    protected class_243 method_49482(class_1657 player, class_243 riderInput) {
        if (isUsingSpecialAbility()) {
            return class_243.field_1353;
        }

        class_243 allowedRiderInput = super.method_49482(player, riderInput);
        if (allowedRiderInput.method_1027() < 1.0E-6D) {
            return class_243.field_1353;
        }

        // The parent's result only gates movement; the returned vector is built from the rider's
        // raw input fields.
        float forward = player.field_6250;
        float strafe = player.field_6212 * LATERAL_INPUT_SCALE;
        float relativeYaw = (float) Math.toRadians(player.method_36454() - this.method_36454());
        float sin = (float) Math.sin(relativeYaw);
        float cos = (float) Math.cos(relativeYaw);
        return new class_243((strafe * cos) - (forward * sin), 0.0D, (strafe * sin) + (forward * cos));
    }

    /**
     * Ignored during abilities. The timers are overwritten only when the parent call moved the
     * titan from not attacking to attacking, so a repeated press mid-attack cannot reset them.
     * Animation time and cooldown are both set to the full length, 114 or 120 ticks.
     */
    @Override
    public void triggerAttack() {
        if (isUsingSpecialAbility()) {
            return;
        }
        boolean wasAttacking = isTitanAttacking();
        super.triggerAttack();
        if (wasAttacking || !isTitanAttacking()) {
            return;
        }
        int duration = getAttackDurationTicks(getAttackNumber());
        AttackTitanEntityAccessor accessor = (AttackTitanEntityAccessor) this;
        accessor.galdelix$setAttackAnimationTicks(duration);
        accessor.galdelix$setAttackCooldown(duration);
    }

    /**
     * Effect-timer tick at which damage starts: 114 - 10 = 104 for attack 1, 120 - 10 = 110 for
     * attack 2.
     */
    protected int getAttackEffectTick(int attackNum) {
        return getAttackDurationTicks(attackNum) - FINAL_HIT_WINDOW_TICKS;
    }

    /**
     * When the titan is not attacking, or the attack is not 1 or 2, the parent decides on its own.
     * For attacks 1 and 2, the parent is called only once the effect timer reaches the final-hit
     * tick: at elapsed 103 of attack 1 nothing happens, and at 104 damage is applied.
     */
    @Override
    protected void applyAttackDamage(Set<UUID> alreadyHit) {
        int attack = getAttackNumber();
        if (!isTitanAttacking() || (attack != 1 && attack != 2)) {
            super.applyAttackDamage(alreadyHit);
            return;
        }
        
        int elapsed = ((AttackTitanEntityAccessor) this).galdelix$getAttackEffectTimer();
        if (elapsed >= getAttackEffectTick(attack)) {
            super.applyAttackDamage(alreadyHit);
        }
    }

    /**
     * Any attack number other than 2 gets the attack 1 duration.
     */
    private static int getAttackDurationTicks(int attackNum) {
        return attackNum == 2 ? ATTACK_2_DURATION_TICKS : ATTACK_1_DURATION_TICKS;
    }

    /**
     * Starts an ability only on the server and only from an idle state: not defeated,
     * transforming, dismounting, attacking or already in an ability. Numbers outside 1 to 3 are
     * ignored. Ability 1 starts the 361-tick scream, 2 the 159-tick smash and 3 the 148-tick
     * punch. Clients and isUsingSpecialAbility see the tracked value.
     */
    @Override
    public void triggerAbility(int abilityNumber) {
        // Allow abilities 1, 2, and 3
        if (abilityNumber < 1 || abilityNumber > 3 || this.method_37908().method_8608() || isDefeated() || isTransforming() || isDismounting() || isTitanAttacking() || isUsingSpecialAbility()) {
            return;
        }
        if (abilityNumber == 1) {
            screamTicks = SCREAM_DURATION_TICKS;
            this.field_6011.method_12778(DATA_SCREAMING, true);
        } else if (abilityNumber == 2) {
            skillTicks = SMASH_DURATION_TICKS;
            this.field_6011.method_12778(DATA_ACTIVE_SKILL, SMASH_SKILL);
        } else {
            // Ability 3 is the punch skill
            skillTicks = PUNCH_DURATION_TICKS;
            this.field_6011.method_12778(DATA_ACTIVE_SKILL, PUNCH_SKILL);
        }
        // Stops walking and sprinting at once instead of waiting for the next tick.
        this.setMoving(false);
        this.method_5728(false);
    }

    public boolean isScreaming() {
        return this.field_6011.method_12789(DATA_SCREAMING);
    }

    public int getActiveSkill() {
        return this.field_6011.method_12789(DATA_ACTIVE_SKILL);
    }

    /**
     * True while the scream or either skill runs; it blocks movement input, attacks and new
     * abilities.
     */
    public boolean isUsingSpecialAbility() {
        return isScreaming() || getActiveSkill() != NO_SKILL;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Sprint is forced off every tick on both sides, and the moving flag is cleared whenever
        // an ability is active.
        this.method_5728(false);
        if (isUsingSpecialAbility()) {
            this.setMoving(false);
        }
        if (!this.method_37908().method_8608() && isScreaming()) {
            // The decrement comes first, so a scream starting at 361 ends on its 361st tick. It
            // ends earlier on dismount or defeat, and the tracked flag is cleared either way.
            if (--screamTicks <= 0 || isDismounting() || isDefeated()) {
                screamTicks = 0;
                this.field_6011.method_12778(DATA_SCREAMING, false);
            }
            else if (screamTicks == SCREAM_DURATION_TICKS - SCREAM_SOUND_DELAY_TICKS) {
                this.method_37908().method_43128(
                    null,
                    this.method_23317(), this.method_23318() + RIDER_HEIGHT, this.method_23321(),
                    GaldeLixSounds.YMIR_SCREAM,
                    class_3419.field_15251,
                    4.0F,
                    1.0F);
            }
        }
        if (!this.method_37908().method_8608() && getActiveSkill() != NO_SKILL) {
            // The same countdown applies to smash or punch; when it ends the skill id goes back to
            // NO_SKILL.
            if (--skillTicks <= 0 || isDismounting() || isDefeated()) {
                skillTicks = 0;
                this.field_6011.method_12778(DATA_ACTIVE_SKILL, NO_SKILL);
            }
        }
        // Runs after the parent tick, so the nape hitbox follows this tick's position and yaw.
        syncNapeHitboxToRiderAnchor();
    }

    /**
     * Server only. If nape, eye and grab hitboxes are all alive, nothing happens. Otherwise any
     * survivors are discarded and all three are spawned again at the titan's position, so the set
     * is replaced as a whole.
     */
    @Override
    public void spawnHitboxes() {
        if (this.method_37908().method_8608() || hasLiveHitboxes()) {
            return;
        }
        discardHitboxes();
        // The nape uses this package's own nape type, while eye and grab use the parent library's
        // types.
        YmirFoundingTitanNapeEntity nape = new YmirFoundingTitanNapeEntity((class_1299<? extends class_1308>) (class_1299) GaldeLixEntities.YMIR_FOUNDING_TITAN_NAPE, this.method_37908());
        nape.setParentTitan(this);
        nape.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
        this.method_37908().method_8649(nape);
        this.napeEntity = nape;

        // head hitbox
        AttackTitanEyeEntity eye = new AttackTitanEyeEntity(DannysAot.ATTACK_TITAN_EYE, this.method_37908());
        eye.setParentTitan(this);
        eye.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
        this.method_37908().method_8649(eye);
        this.eyeEntity = eye;

        // arm hitbox
        AttackTitanGrabEntity grab = new AttackTitanGrabEntity(DannysAot.ATTACK_TITAN_GRAB, this.method_37908());
        grab.setParentTitan(this);
        grab.method_5808(this.method_23317(), this.method_23318(), this.method_23321(), this.method_36454(), this.method_36455());
        this.method_37908().method_8649(grab);
        this.grabHitboxEntity = grab;

        // The nape is spawned at the titan's origin and is moved to the anchor here, instead of
        // waiting for the next tick.
        syncNapeHitboxToRiderAnchor();
    }

    /**
     * Passengers are seated at the anchor point rather than on the body; entities that are not
     * passengers are ignored.
     */
    public void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
        if (!this.method_5626(passenger)) {
            return;
        }
        class_243 napeCenter = getNapeHitboxCenter(this.method_19538(), this.method_36454());
        moveFunction.accept(passenger, napeCenter.field_1352, napeCenter.field_1351, napeCenter.field_1350);
    }

    /**
     * Dismounting riders are placed at the same anchor, 80 blocks ahead and 25.5 up.
     */
    public class_243 method_24829(class_1309 passenger) {
        return this.getNapeHitboxCenter(this.method_19538(), this.method_36454());
    }

    /**
     * The shifter id and the forced mount are set before the parent call. On the server, smoke is
     * spawned and any pending dismount for this player is cancelled. The boss bar is renamed after
     * the parent call, and only if a bar is present.
     */
    @Override
    public void onPlayerShift(class_1657 player) {
        this.setShifterUUID(player.method_5667());
        player.method_5873(this, true);
        if (player instanceof class_3222 serverPlayer) {
            ShifterMarkTracker.markEntered(serverPlayer, this);
        }
        if (!this.method_37908().method_8608()) {
            DismountSmokeHelper.onShifterSpawn(this);
            DismountSmokeHelper.cancelPendingDismount(player.method_5667());
        }
        super.onPlayerShift(player);
        if (bossBar != null) {
            bossBar.method_5413(class_2561.method_43470("Ymir Founding Titan"));
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
    }

    /**
     * Server only. The synced position is the anchor itself. The entity position is lowered by
     * half its height, so a box that stands on its position is centred on the anchor; for example,
     * a 4-tall nape is placed 2 below it.
     */
    private void syncNapeHitboxToRiderAnchor() {
        if (this.method_37908().method_8608()) {
            return;
        }
        AttackTitanNapeEntity nape = this.getNapeEntity();
        if (nape == null || !nape.method_5805()) {
            return;
        }
        class_243 napeCenter = getNapeHitboxCenter(this.method_19538(), this.method_36454());
        nape.setSyncedPosition(napeCenter.field_1352, napeCenter.field_1351, napeCenter.field_1350);
        nape.method_5808(napeCenter.field_1352, napeCenter.field_1351 - nape.method_17682() / 2.0D, napeCenter.field_1350, this.method_36454(), this.method_36455());
    }

    /**
     * All three hitboxes must exist and be alive; if any one is missing or dead, spawnHitboxes
     * rebuilds the whole set.
     */
    private boolean hasLiveHitboxes() {
        return napeEntity != null && napeEntity.method_5805()
            && eyeEntity != null && eyeEntity.method_5805()
            && grabHitboxEntity != null && grabHitboxEntity.method_5805();
    }

    /**
     * Discards each hitbox not yet removed, then clears all three references, including those
     * already gone.
     */
    private void discardHitboxes() {
        if (napeEntity != null && !napeEntity.method_31481()) {
            napeEntity.method_31472();
        }
        if (eyeEntity != null && !eyeEntity.method_31481()) {
            eyeEntity.method_31472();
        }
        if (grabHitboxEntity != null && !grabHitboxEntity.method_31481()) {
            grabHitboxEntity.method_31472();
        }
        napeEntity = null;
        eyeEntity = null;
        grabHitboxEntity = null;
    }

    /**
     * Loop animations repeat; play-and-hold ones stop on their last frame until the predicate
     * picks another.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation DISMOUNT = RawAnimation.begin().thenLoop("dismount");
    private static final RawAnimation ATTACK_1 = RawAnimation.begin().thenPlayAndHold("attack");
    private static final RawAnimation ATTACK_2 = RawAnimation.begin().thenPlayAndHold("attack2");
    private static final RawAnimation SCREAM = RawAnimation.begin().thenPlayAndHold("scream");
    // Skill animations
    private static final RawAnimation SMASH = RawAnimation.begin().thenPlayAndHold("skill1_smash");
    private static final RawAnimation PUNCH = RawAnimation.begin().thenPlayAndHold("skill2_punch");

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 6 is the transition length in ticks when switching animations.
        controllers.add(new AnimationController<>(this, "ymir_controller", 6, this::animationPredicate));
    }

    /**
     * Picks one animation per call in priority order: dismount, scream, smash, punch, attack
     * (attack2 for attack number 2), then walk or idle. It reads only tracked or parent state, so
     * it works on clients, and speed is reset to 1 each call.
     */
    private PlayState animationPredicate(AnimationState<GeoAnimatable> state) {
        state.getController().setAnimationSpeed(1.0D);
        if (isDismounting()) {
            return state.setAndContinue(DISMOUNT);
        }
        if (isScreaming()) {
            return state.setAndContinue(SCREAM);
        }
        
        if (getActiveSkill() == SMASH_SKILL) {
            return state.setAndContinue(SMASH);
        }
        if (getActiveSkill() == PUNCH_SKILL) {
            return state.setAndContinue(PUNCH);
        }
        
        if (isTitanAttacking()) {
            return state.setAndContinue(getAttackNumber() == 2 ? ATTACK_2 : ATTACK_1);
        }
        return isMoving() ? state.setAndContinue(WALK) : state.setAndContinue(IDLE);
    }
}
