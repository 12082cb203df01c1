/*
 * Keeps a ColossalTitanEntity variant planted while ridden and carries its rider at a point 25
 * blocks up and 5 blocks ahead along its yaw. Ridden input and speed are zero, the ridden tick
 * keeps only vertical velocity and turns the body to the rider, and seating and dismounting both
 * use getNapeHitboxCenter. After each server tick the nape hitbox entity is moved to that same
 * point, so seat and nape coincide. A GeckoLib controller chooses dismount, idle or attack clips
 * and scales their speed.
 */
package net.galdelix.entity;

import daot.ColossalTitanEntity;
import daot.ColossalTitanNapeEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5132;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class HalfColossalTitanEntity extends ColossalTitanEntity {
    private static final double RIDER_HEIGHT = 25.0;
    private static final double RIDER_FORWARD_OFFSET = 5;

    public HalfColossalTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        return ColossalTitanEntity.createAttributes();
    }

    /**
     * Nape hitbox center: {@value #RIDER_HEIGHT} blocks above the origin and
     * {@value #RIDER_FORWARD_OFFSET} blocks forward along the given yaw.
     */
    public class_243 getNapeHitboxCenter(class_243 origin, float yawDegrees) {
        // Yaw 0 faces +Z, so yaw 0 gives offsets (0, 5) and the point origin + (0, 25, 5). Yaw 90
        // gives about (-5, 0).
        float yaw = (float) Math.toRadians(yawDegrees);
        double offsetX = -Math.sin(yaw) * RIDER_FORWARD_OFFSET;
        double offsetZ = Math.cos(yaw) * RIDER_FORWARD_OFFSET;
        return new class_243(
                origin.field_1352 + offsetX,
                origin.field_1351 + RIDER_HEIGHT,
                origin.field_1350 + offsetZ);
    }

    // Riders give no travel input: the Half stays in place.
    @Override
    protected class_243 method_49482(class_1657 passenger, class_243 travelVector) {
        return class_243.field_1353;
    }

    // No ridden movement speed.
    @Override
    protected float method_49485(class_1657 passenger) {
        return 0.0f;
    }

    // Run the base ridden tick with no input, then zero the horizontal velocity.
    @Override
    protected void method_49481(class_1657 passenger, class_243 travelVector) {
        // The base ridden tick always gets a zero travel vector. Afterwards only the vertical
        // velocity is kept, so falling still applies but nothing pushes the titan sideways.
        super.method_49481(passenger, class_243.field_1353);
        class_243 planted = method_18798();
        method_18800(0.0, planted.field_1351, 0.0);
        // Face the rider's yaw unless defeated or dismounting.
        if ((isDefeated() || isDismounting()) == false) {
            float riderYaw = passenger.method_36454();
            method_36456(riderYaw);
            // field_6283 is the yaw the renderer interpolates for the nape point, so turning it
            // with the rider keeps the rendered hitbox lined up with the seat.
            field_6283 = riderYaw;
            field_6241 = riderYaw;
        }
        if (!method_37908().method_8608()) {
            setMoving(false);
        }
    }

    // Seat riders at the nape point, above and ahead of the body.
    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
        // Entities that are not passengers of this titan are left where they are.
        if (!method_5626(passenger)) {
            return;
        }
        class_243 seat = getHalfColossalRiderPosition();
        moveFunction.accept(passenger, seat.field_1352, seat.field_1351, seat.field_1350);
    }

    // Dismount at the rider position.
    @Override
    public class_243 method_24829(class_1309 passenger) {
        return getHalfColossalRiderPosition();
    }

    private class_243 getHalfColossalRiderPosition() {
        // Uses the current position and yaw, not interpolated ones. The renderer computes its own
        // per-frame version.
        return getNapeHitboxCenter(method_19538(), method_36454());
    }

    // Keep the nape hitbox on the rider anchor every tick.
    @Override
    public void method_5773() {
        super.method_5773();
        syncNapeHitboxToRiderAnchor();
    }

    private void syncNapeHitboxToRiderAnchor() {
        // Only the server moves the nape entity, and a missing or dead nape is skipped.
        if (method_37908().method_8608()) {
            return;
        }
        ColossalTitanNapeEntity nape = getNapeEntity();
        if (nape == null || !nape.method_5805()) {
            return;
        }
        class_243 seat = getNapeHitboxCenter(method_19538(), method_36454());
        nape.setSyncedPosition(seat.field_1352, seat.field_1351, seat.field_1350);
        // The synced position is the center, while the entity position is its base, lowered by
        // half the nape's height so the box centers on the seat. A nape 4 tall sits at origin.y +
        // 23.
        nape.method_5808(seat.field_1352, seat.field_1351 - nape.method_17682() / 2.0, seat.field_1350,
                method_36454(), method_36455());
    }

    /**
     * Attacks play once and hold their last frame, while idle and dismount loop.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ATTACK_1 = RawAnimation.begin().thenPlayAndHold("attack1");
    private static final RawAnimation ATTACK_2 = RawAnimation.begin().thenPlayAndHold("attack2");
    private static final RawAnimation DISMOUNT = RawAnimation.begin().thenLoop("dismount");

    private static final double ATTACK_1_SPEED = 1.0826153846153845;
    private static final double ATTACK_2_SPEED = 14.0 / 13.0;
    private static final double SMASH_SPEED = 1.0052857142857143;

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 15 is the transition length in ticks between clips.
        controllers.add(new AnimationController(this, "half_colossal_controller", 15, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<GeoAnimatable> state) {
        // Low stamina halves every clip, and attack cases multiply their own factor on top. Attack
        // 2 at low stamina plays at 0.5 × 14/13 ≈ 0.54.
        double staminaSpeedMultiplier = isLowStamina() ? 0.5 : 1.0;
        state.getController().setAnimationSpeed(staminaSpeedMultiplier);

        // Dismount and defeat take priority over attacking.
        if (isDismounting() || isDefeated()) {
            return state.setAndContinue(DISMOUNT);
        }

        if (!isTitanAttacking()) {
            return state.setAndContinue(IDLE);
        }

        // Attack 3 reuses the attack1 clip at SMASH_SPEED. Unknown attack numbers also play
        // attack1, but only at the stamina speed set above.
        return switch (getAttackNumber()) {
            case 1 -> {
                state.getController().setAnimationSpeed(staminaSpeedMultiplier * ATTACK_1_SPEED);
                yield state.setAndContinue(ATTACK_1);
            }
            case 2 -> {
                state.getController().setAnimationSpeed(staminaSpeedMultiplier * ATTACK_2_SPEED);
                yield state.setAndContinue(ATTACK_2);
            }
            case 3 -> {
                state.getController().setAnimationSpeed(staminaSpeedMultiplier * SMASH_SPEED);
                yield state.setAndContinue(ATTACK_1);
            }
            default -> state.setAndContinue(ATTACK_1);
        };
    }
}
