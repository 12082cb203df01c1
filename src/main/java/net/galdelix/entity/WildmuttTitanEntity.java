/*
 * Chooses animations for a shifter titan through two GeckoLib controllers: movement picks the body
 * loop, and action layers attack clips over it. Both read the same state flags. When defeat,
 * transformation, dismounting, hang jumping or hanging drives the movement controller, the action
 * controller stops. While hanging, the latch normal and the titan's yaw decide between a straight,
 * left or right hang.
 */
package net.galdelix.entity;

import daot.TestShifterTitanEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5132;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Wildmutt Titan — a shifter titan with its own movement, hang and attack animations.
 */
public final class WildmuttTitanEntity extends TestShifterTitanEntity {

    public static final String SHIFTER_TAG = "support_wildmutt";

    /**
     * Looped clips repeat while they are selected; thenPlayAndHold clips play once and hold their
     * last frame until another animation is set.
     */
    private static final RawAnimation IDLE        = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK        = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation RUN         = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation JUMP        = RawAnimation.begin().thenPlayAndHold("jump");
    private static final RawAnimation FALL        = RawAnimation.begin().thenLoop("fall");
    private static final RawAnimation HANG        = RawAnimation.begin().thenLoop("hang");
    private static final RawAnimation LEFT_HANG   = RawAnimation.begin().thenLoop("left_hang");
    private static final RawAnimation RIGHT_HANG  = RawAnimation.begin().thenLoop("right_hang");
    private static final RawAnimation HANG_JUMP   = RawAnimation.begin().thenPlayAndHold("hang_jump");
    private static final RawAnimation DISMOUNT    = RawAnimation.begin().thenLoop("dismount");
    /** Attack numbers 1 and 3. */
    private static final RawAnimation ATTACK_1    = RawAnimation.begin().thenPlayAndHold("attack1");
    /** Attack numbers 2 and 13, and jaw chomping. */
    private static final RawAnimation ATTACK_2    = RawAnimation.begin().thenPlayAndHold("attack2");
    /** Attack number 14 — attack1 looped. */
    private static final RawAnimation BARRAGE_ANIMATION = RawAnimation.begin().thenLoop("attack1");

    public WildmuttTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        return TestShifterTitanEntity.createAttributes();
    }

    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);
        if (bossBar != null) {
            // When "titan_stealth" is among the player's method_5752 entries, the bar shows only
            // the titan name; otherwise the player's name is appended.
            String name = player.method_5752().contains("titan_stealth")
                    ? "Wildmutt Titan"
                    : "Wildmutt Titan - " + player.method_5477().getString();
            bossBar.method_5413(class_2561.method_43470(name));
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The numbers are transition ticks used when switching animations: six for movement and
        // four for actions.
        controllers.add(new AnimationController<>(this, "movement", 6, this::movementPredicate));
        controllers.add(new AnimationController<>(this, "action",   4, this::actionPredicate));
    }

    private PlayState movementPredicate(AnimationState<GeoAnimatable> state) {
        // reset speed before picking an animation
        state.getController().setAnimationSpeed(1.0);

        // Checks run in priority order: defeat or dismount, transform, hang jump, hang, jump,
        // fall, movement, then idle. The first match wins.
        if (isDefeated() || isDismounting()) return state.setAndContinue(DISMOUNT);
        if (isTransforming()) return state.setAndContinue(IDLE);

        if (isHangJumping()) return state.setAndContinue(HANG_JUMP);

        RawAnimation hangAnimation = resolveHangAnimation();
        if (hangAnimation != null) return state.setAndContinue(hangAnimation);

        if (isJumpingForAnim()) return state.setAndContinue(JUMP);
        if (isFallingForAnim()) return state.setAndContinue(FALL);

        if (isMoving()) {
            // Walk and run play at 1.15 speed; the reset at the top keeps that speed from carrying
            // over to other animations.
            state.getController().setAnimationSpeed(1.15);
            return state.setAndContinue(method_5624() ? RUN : WALK);
        }
        return state.setAndContinue(IDLE);
    }

    private PlayState actionPredicate(AnimationState<GeoAnimatable> state) {
        state.getController().setAnimationSpeed(1.0); // see the reset in movementPredicate
        // These are the states that replace normal motion in the movement controller, so the
        // action controller plays nothing over them.
        if (isDefeated() || isTransforming() || isDismounting() || isHangJumping()
                || resolveHangAnimation() != null) {
            return PlayState.STOP;
        }
        // Jaw chomping is checked before isTitanAttacking, so it plays attack2 even when no attack
        // is active.
        if (isJawChomping()) return state.setAndContinue(ATTACK_2);
        if (!isTitanAttacking()) return PlayState.STOP;
        // Any other attack number, such as 5, stops the action controller, while 11 and 12 reuse
        // the jump clip.
        return switch (getAttackNumber()) {
            case 1, 3 -> state.setAndContinue(ATTACK_1);
            case 2 -> state.setAndContinue(ATTACK_2);
            case 11, 12 -> state.setAndContinue(JUMP);
            case 13 -> state.setAndContinue(ATTACK_2);
            case 14 -> state.setAndContinue(BARRAGE_ANIMATION);
            default -> PlayState.STOP;
        };
    }

    /** Maps the surface normal to an animation: facing the surface within 45 degrees plays hang, otherwise left or right hang. */
    private RawAnimation resolveHangAnimation() {
        // Returning null makes both predicates treat the titan as not hanging.
        if (!isLatched()) return null;
        float normalX = getLatchNormalX();
        float normalZ = getLatchNormalZ();
        // A zero normal gives no direction to compare with, so it counts as not hanging.
        if (normalX == 0.0F && normalZ == 0.0F) return null;
        // Facing toward the surface is the opposite of the normal.
        double faceX = -normalX;
        double faceZ = -normalZ;
        double yaw = Math.toRadians(method_36454());
        // Forward vector from the yaw: a yaw of 0 gives (0, 1), facing positive Z.
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double dot = forwardX * faceX + forwardZ * faceZ;
        // cos 45 degrees is about 0.707. A yaw of 0 with normal (0, -1) gives face (0, 1) and dot
        // 1, so HANG is chosen.
        if (dot > Math.cos(Math.toRadians(45.0))) return HANG; // head on
        // The sign of the cross product picks the side. A yaw of 0 with normal (1, 0) gives face
        // (-1, 0) and cross 1, so RIGHT_HANG. Normal (-1, 0) gives cross -1, so LEFT_HANG. Facing
        // straight away from the surface gives cross 0, which also picks LEFT_HANG.
        double cross = forwardX * faceZ - forwardZ * faceX;
        return cross > 0.0 ? RIGHT_HANG : LEFT_HANG;
    }
}
