/*
 * A GeckoLib-animated rock that an AttackTitanEntity also implementing AttackTitanRockPickup can
 * lift. The tracked DATA_PICKUP_STATE goes 0 (isAvailableForPickup), then 1 (pick_up), then 2
 * (holdrock), and DATA_HOLDER_ID carries the holder's method_5628() id to the method_8608() side.
 * startPickup enters state 1 with a 50-tick countdown; each tick then pins the rock to the holder
 * and reports the state to it, state 2 follows when the countdown ends, and release returns the
 * rock to 0 when it is called or when the holder is gone.
 */
package net.galdelix.entity;

import daot.AttackTitanEntity;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class RockEntity extends class_1297 implements GeoEntity {
    /**
     * Number of ticks spent in state 1 before the switch to state 2; loading restarts the
     * countdown from this value as well.
     */
    public static final int PICKUP_ANIMATION_TICKS = 50;

    private static final String TAG_STATE = "RockPickupState";
    private static final String TAG_HOLDER = "RockHolder";

    /**
     * A DATA_HOLDER_ID of -1 means no holder; the method_8608() side resolves the holder through
     * this id, not through a UUID.
     */
    private static final class_2940<Integer> DATA_PICKUP_STATE =
            class_2945.method_12791(RockEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DATA_HOLDER_ID =
            class_2945.method_12791(RockEntity.class, class_2943.field_13327);

    private static final RawAnimation PICK_UP = RawAnimation.begin().thenPlayAndHold("pick_up");
    private static final RawAnimation HOLD_ROCK = RawAnimation.begin().thenLoop("holdrock");

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    private UUID holderUuid;
    private int pickupTicks;

    public RockEntity(class_1299<? extends RockEntity> type, class_1937 level) {
        super((class_1299) type, level);
        this.field_5960 = true;
        this.method_5875(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(DATA_PICKUP_STATE, 0);
        builder.method_56912(DATA_HOLDER_ID, -1);
    }

    public int getPickupState() {
        return this.field_6011.method_12789(DATA_PICKUP_STATE);
    }

    public boolean isAvailableForPickup() {
        return getPickupState() == 0;
    }

    public void startPickup(AttackTitanEntity titan) {
        // Only the method_8608()-false side starts a pickup; calling it again switches the holder
        // and resets the countdown to 50.
        if (this.method_37908().method_8608()) {
            return;
        }

        this.holderUuid = titan.method_5667();
        this.pickupTicks = PICKUP_ANIMATION_TICKS;
        this.field_6011.method_12778(DATA_HOLDER_ID, titan.method_5628());
        this.field_6011.method_12778(DATA_PICKUP_STATE, 1);
        attachTo(titan);
    }

    public void release() {
        if (!this.method_37908().method_8608()) {
            this.field_6011.method_12778(DATA_PICKUP_STATE, 0);
            this.field_6011.method_12778(DATA_HOLDER_ID, -1);
        }
        this.holderUuid = null;
        this.pickupTicks = 0;
    }

    @Override
    public void method_5773() {
        super.method_5773();

        final int state = getPickupState();
        if (state == 0) {
            return;
        }

        // A holder that is missing, is not an AttackTitanRockPickup, or whose method_5805() is
        // false ends the pickup on the method_8608()-false side; the other side only returns.
        AttackTitanEntity titan = resolveHolder();
        if (titan == null || !titan.method_5805()) {
            if (!method_37908().method_8608()) {
                release();
            }
            return;
        }

        attachTo(titan);
        if (method_37908().method_8608()) {
            return;
        }

        AttackTitanRockPickup pickup = (AttackTitanRockPickup) titan;
        pickup.galdelix$setRockPickupState(state, method_5667());
        // Short-circuit evaluation means the countdown moves only in state 1: starting from 50, it
        // reaches 0 on the 50th tick, which sets state 2 and reports 2 right after that tick's
        // report of 1.
        if (state == 1 && --pickupTicks <= 0) {
            field_6011.method_12778(DATA_PICKUP_STATE, 2);
            pickup.galdelix$setRockPickupState(2, method_5667());
        }
    }

    private AttackTitanEntity resolveHolder() {
        class_1297 holder;
        // The method_8608() side looks up the tracked id, and the other side looks up holderUuid,
        // rewriting DATA_HOLDER_ID when the id differs, for example after loading, where only the
        // UUID is restored.
        if (method_37908().method_8608()) {
            int holderId = field_6011.method_12789(DATA_HOLDER_ID);
            holder = holderId < 0 ? null : method_37908().method_8469(holderId);
        } else {
            holder = holderUuid == null ? null : ((class_3218) method_37908()).method_14190(holderUuid);
            if (holder != null && field_6011.method_12789(DATA_HOLDER_ID) != holder.method_5628()) {
                field_6011.method_12778(DATA_HOLDER_ID, holder.method_5628());
            }
        }

        return holder instanceof AttackTitanEntity titan && titan instanceof AttackTitanRockPickup
                ? titan
                : null;
    }

    private void attachTo(AttackTitanEntity titan) {
        // Puts the rock at the holder's X and Z, 0.5 below its Y, copies the holder's field_6283
        // and field_6220, and passes zeros to method_18800.
        method_5814(titan.method_23317(), titan.method_23318() - 0.5, titan.method_23321());
        method_36456(titan.field_6283);
        field_5982 = titan.field_6220;
        method_18800(0.0, 0.0, 0.0);
    }

    @Override
    protected void method_5749(class_2487 tag) {
        final int state = tag.method_10550(TAG_STATE);
        field_6011.method_12778(DATA_PICKUP_STATE, state);
        // The remaining countdown is not saved, so a rock loaded in state 1 waits a full 50 ticks
        // again; a tag without RockHolder leaves holderUuid unchanged.
        pickupTicks = state == 1 ? PICKUP_ANIMATION_TICKS : 0;
        if (tag.method_25928(TAG_HOLDER)) {
            holderUuid = tag.method_25926(TAG_HOLDER);
        }
    }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10569(TAG_STATE, getPickupState());
        if (holderUuid != null) {
            tag.method_25927(TAG_HOLDER, holderUuid);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "rock_action", 0, this::animationPredicate));
    }

    /**
     * State 1 plays pick_up once and holds its last frame, state 2 loops holdrock, and any other
     * state stops the controller.
     */
    private PlayState animationPredicate(AnimationState<RockEntity> state) {
        return switch (getPickupState()) {
            case 1 -> state.setAndContinue(PICK_UP);
            case 2 -> state.setAndContinue(HOLD_ROCK);
            default -> PlayState.STOP;
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
