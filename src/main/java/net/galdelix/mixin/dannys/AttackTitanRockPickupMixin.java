/*
 * Adds rock pickup to AttackTitanEntity. A synced integer holds the pickup state, and a
 * server-only field holds the linked rock's UUID. galdelix$tryPickUpRock works as a toggle: when
 * holding, it drops the rock in front; otherwise it grabs the nearest available rock, or spawns
 * one in front if none is in range. The tick hook drops the link when the rock vanishes or the
 * titan is defeated or dismounting. The other hooks block attacks and abilities and drive the
 * pick_up and hold_rock animations from the same state.
 */
package net.galdelix.mixin.dannys;

import daot.AttackTitanEntity;
import daot.StrwsRestraintTracker;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.galdelix.entity.AttackTitanRockPickup;
import net.galdelix.entity.RockEntity;
import net.galdelix.entity.GaldeLixEntities;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

@Mixin(value = AttackTitanEntity.class, remap = false)
public abstract class AttackTitanRockPickupMixin implements AttackTitanRockPickup {
    /**
     * This is applied as an inflation of the bounding box on every side, so the search area is a
     * box rather than a sphere of radius 16.
     */
    @Unique
    private static final double GALDELIX_ROCK_PICKUP_RANGE = 16.0;

    @Unique
    private static final RawAnimation GALDELIX_PICK_UP = RawAnimation.begin().thenPlayAndHold("pick_up");

    @Unique
    private static final RawAnimation GALDELIX_HOLD_ROCK = RawAnimation.begin().thenPlayAndHold("hold_rock");

    // 0 = no rock, 1 = picking up, 2 = holding
    @Unique
    private static final class_2940<Integer> GALDELIX_ROCK_PICKUP_STATE =
            class_2945.method_12791(AttackTitanEntity.class, class_2943.field_13327);

    /**
     * Lives only in this instance and is never written to tracked data, so on the client it stays
     * null while the state integer is still synced.
     */
    @Unique
    private UUID galdelix$heldRockUuid;

    /**
     * Registers the state with a default of 0 while tracked data is being set up, so every titan
     * starts with no rock.
     */
    @Inject(method = "method_5693", at = @At("TAIL"))
    private void galdelix$defineRockPickupData(class_2945.class_9222 builder, CallbackInfo ci) {
        builder.method_56912(GALDELIX_ROCK_PICKUP_STATE, 0);
    }

    @Override
    public int galdelix$getRockPickupState() {
        AttackTitanEntity titan = (AttackTitanEntity) (Object) this;
        return titan.method_5841().method_12789(GALDELIX_ROCK_PICKUP_STATE);
    }

    @Override
    public void galdelix$setRockPickupState(int state, UUID rockUuid) {
        AttackTitanEntity titan = (AttackTitanEntity) (Object) this;
        titan.method_5841().method_12778(GALDELIX_ROCK_PICKUP_STATE, state);
        // Setting state 0 always clears the UUID, whatever rockUuid is passed, so a reset can
        // never leave a stale link.
        galdelix$heldRockUuid = state == 0 ? null : rockUuid;
    }

    @Override
    public boolean galdelix$tryPickUpRock() {
        AttackTitanEntity titan = (AttackTitanEntity) (Object) this;
        AttackTitanEntityAccessor accessor = (AttackTitanEntityAccessor) titan;

        if (!(titan.method_31483() instanceof class_3222 player)
                || titan.getShifterUUID() == null
                || !player.method_5667().equals(titan.getShifterUUID())) {
            return false;
        }

        int wireCount = StrwsRestraintTracker.getWireCount(titan.method_5667());
        if (wireCount >= 1) {
            player.method_7353(class_2561.method_43470("Restrained by wires - can't use abilities!")
                    .method_27692(class_124.field_1061), true);
            return false;
        }

        // The rest touches server-world entity lookup and spawning, so the client never continues
        // past this point.
        if (titan.method_37908().method_8608()) {
            return false;
        }

        int currentState = galdelix$getRockPickupState();
        // Pressing while holding always ends the hold. Even if the rock can no longer be found,
        // the state is reset and the action counts as done.
        if (currentState == 2) {
            if (galdelix$heldRockUuid != null) {
                class_1297 linked = ((class_3218) titan.method_37908()).method_14190(galdelix$heldRockUuid);
                if (linked instanceof RockEntity heldRock) {
                    class_243 look = titan.method_5720();
                    // The drop point is two blocks along the look vector's horizontal parts.
                    // Example: facing +X from x=10 gives dropX=12, dropY = surface height at that
                    // column + 0.5.
                    double dropX = titan.method_23317() + look.field_1352 * 2.0;
                    double dropZ = titan.method_23321() + look.field_1350 * 2.0;
                    int surfaceY = titan.method_37908().method_8624(
                            class_2902.class_2903.field_13203,
                            (int) Math.floor(dropX),
                            (int) Math.floor(dropZ)
                    );
                    double dropY = surfaceY + 0.5;

                    // The rock is released before it is moved and its motion zeroed, so it settles
                    // at the drop point rather than keeping its carried motion.
                    heldRock.release();
                    heldRock.method_5814(dropX, dropY, dropZ);
                    heldRock.field_5960 = false;
                    heldRock.method_5875(false);
                    heldRock.method_18800(0.0, 0.0, 0.0);
                }
            }
            galdelix$setRockPickupState(0, null);
            if (titan.method_31483() instanceof class_3222 controller) {
                controller.method_7353(class_2561.method_43470("Placed rock down")
                        .method_27692(class_124.field_1060), true);
            }
            return true;
        }

        // These blockers apply only to picking up or spawning; putting a held rock down is allowed
        // even while attacking or on cooldown.
        if (titan.isDefeated()
                || titan.isTransforming()
                || titan.isDismounting()
                || titan.isTitanClimbing()
                || titan.isTitanAttacking()
                || titan.isGrabbing()
                || titan.isThrowing()
                || titan.isEating()
                || accessor.galdelix$getAttackCooldown() > 0) {
            return false;
        }

        // Among the rocks that pass RockEntity::isAvailableForPickup, it picks the one with the
        // smallest squared distance to the titan; ties go to whichever the stream meets first.
        RockEntity rock = titan.method_37908().method_8390(
                RockEntity.class,
                titan.method_5829().method_1014(GALDELIX_ROCK_PICKUP_RANGE),
                RockEntity::isAvailableForPickup
        ).stream().min(Comparator.comparingDouble(titan::method_5858)).orElse(null);

        // When no rock is in range, a new rock is placed two blocks ahead on the surface, and the
        // pickup state is left at 0, so a second press is needed to lift it.
        if (rock == null) {
            class_243 look = titan.method_5720();
            double spawnX = titan.method_23317() + look.field_1352 * 2.0;
            double spawnZ = titan.method_23321() + look.field_1350 * 2.0;
            int surfaceY = titan.method_37908().method_8624(
                    class_2902.class_2903.field_13203,
                    (int) Math.floor(spawnX),
                    (int) Math.floor(spawnZ)
            );
            double spawnY = surfaceY + 0.5;

            RockEntity spawned = new RockEntity(GaldeLixEntities.ROCK, titan.method_37908());
            spawned.method_5814(spawnX, spawnY, spawnZ);
            spawned.field_5960 = false;
            spawned.method_5875(false);
            titan.method_37908().method_8649(spawned);
            player.method_7353(class_2561.method_43470("Dropped rock in front")
                    .method_27692(class_124.field_1060), true);
            return true;
        }

        if (titan.isProtecting()) {
            accessor.galdelix$cancelProtect();
        }

        // State 1 means picking up. The 50-tick attack cooldown also makes the blockers above
        // refuse new actions until it runs out. Nothing in this class sets state 2; it comes in
        // through galdelix$setRockPickupState.
        galdelix$setRockPickupState(1, rock.method_5667());
        accessor.galdelix$setAttackCooldown(50);
        titan.method_18799(class_243.field_1353);
        rock.startPickup(titan);
        return true;
    }

    /**
     * Runs after each tick of the entity, on both sides, but skips all work while the state is 0.
     */
    @Inject(method = "method_5773", at = @At("TAIL"))
    private void galdelix$tickRockPickup(CallbackInfo ci) {
        AttackTitanEntity titan = (AttackTitanEntity) (Object) this;
        int state = galdelix$getRockPickupState();
        if (state == 0) {
            return;
        }

        if (!titan.method_37908().method_8608()) {
            RockEntity rock = null;
            if (galdelix$heldRockUuid != null) {
                class_1297 linked = ((class_3218) titan.method_37908()).method_14190(galdelix$heldRockUuid);
                if (linked instanceof RockEntity found) {
                    rock = found;
                }
            }

            // A missing or dead rock, or a defeated or dismounting titan, ends the pickup. The
            // rock is released only if it still exists.
            if (rock == null || !rock.method_5805() || titan.isDefeated() || titan.isDismounting()) {
                if (rock != null) {
                    rock.release();
                }
                galdelix$setRockPickupState(0, null);
                return;
            }
        }

        // During the pickup phase, velocity is zeroed every tick so the titan stays in place for
        // the animation; holding (state 2) allows movement.
        if (state == 1) {
            titan.method_18799(class_243.field_1353);
        }
    }

    /**
     * Blocks basic attacks only while the entity reports galdelix$isRockAnimationActive.
     */
    @Inject(method = "triggerAttack", at = @At("HEAD"), cancellable = true)
    private void galdelix$preventBasicAttackWhileHoldingRock(CallbackInfo ci) {
        if (galdelix$isRockAnimationActive()) {
            ci.cancel();
        }
    }

    @Inject(method = "triggerAbility", at = @At("HEAD"), cancellable = true)
    private void galdelix$preventAbilitiesWhileHoldingRock(int abilityNumber, CallbackInfo ci) {
        if (galdelix$isRockAnimationActive()) {
            ci.cancel();
        }
    }

    /**
     * While holding, this stops the walk animation only when the titan is standing still, so the
     * hold pose is not mixed with an idle or walk cycle.
     */
    @Inject(method = "movementPredicate", at = @At("HEAD"), cancellable = true)
    private void galdelix$stopMovementAnimationForRock(AnimationState<AttackTitanEntity> state, CallbackInfoReturnable<PlayState> cir) {
        int pickupState = galdelix$getRockPickupState();
        if (pickupState == 2) {
            AttackTitanEntity titan = (AttackTitanEntity) (Object) this;
            class_243 vel = titan.method_18798();
            // Squared horizontal speed below 1.0e-6 means less than 0.001 blocks per tick.
            // Vertical motion is ignored, so falling still counts as standing.
            double horizSq = vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350;
            if (horizSq < 1.0e-6) {
                cir.setReturnValue(PlayState.STOP);
            }
        }
    }

    /**
     * Replaces the action animation for any nonzero state: 1 plays pick_up and any other nonzero
     * value plays hold_rock. Both use thenPlayAndHold, so they freeze on their last frame.
     */
    @Inject(method = "actionPredicate", at = @At("HEAD"), cancellable = true)
    private void galdelix$playRockAnimation(AnimationState<AttackTitanEntity> state, CallbackInfoReturnable<PlayState> cir) {
        int pickupState = galdelix$getRockPickupState();
        if (pickupState == 0) {
            return;
        }

        // A zero-length transition makes the switch to the rock animation instant, with no blend
        // from whatever was playing.
        state.getController().transitionLength(0);
        cir.setReturnValue(state.setAndContinue(
                pickupState == 1 ? GALDELIX_PICK_UP : GALDELIX_HOLD_ROCK
        ));
    }
}
