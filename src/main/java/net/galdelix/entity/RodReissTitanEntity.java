/*
 * Defines a titan with one oversized hitbox for every pose that its rider steers as in the parent
 * class, plus a standing pose and a strike zone ahead of its head while it walks. Ability 1 sets a
 * synced standing flag and a 200-tick countdown that only the server runs. While the flag is set,
 * rider movement input is zeroed until the countdown ends and the rider pushes a direction, which
 * clears the flag. On a server level each tick, walking builds a rotated strip ahead of the body
 * that, on separate cooldowns, damages living entities and breaks blocks. Riders sit at a fixed
 * nape point worked out from body yaw.
 */
package net.galdelix.entity;

import daot.DannysAot;
import daot.DismountSmokeHelper;
import daot.ModConfig;
import daot.ShifterMarkTracker;
import daot.TestShifterTitanEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_5132;
import net.galdelix.util.TitanUtil;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public final class RodReissTitanEntity extends TestShifterTitanEntity {
    public static final String SHIFTER_TAG = "supporter_rodreiss";
    /**
     * Scale factor the renderer applies to the pose stack and to bone offsets when placing camera
     * anchors.
     */
    public static final float SIZE_MULTIPLIER = 6.0F;
    public static final float WIDTH = 28.75F;
    public static final float HEIGHT = 7.5F;
    public static final float THIRD_PERSON_CAMERA_DISTANCE = 120.0F;

    private static final class_4048 ROD_REISS_DIMENSIONS = class_4048.method_18384(WIDTH, HEIGHT);
    /**
     * Countdown length for the standing pose; at 20 ticks per second this is ten seconds before
     * the rider can walk out of it.
     */
    private static final int STANDING_ANIMATION_TICKS = 200;
    /**
     * Compared against the squared horizontal input length, so input must be longer than 0.01 to
     * count.
     */
    private static final double RIDER_INPUT_EPSILON = 0.0001D;
    /**
     * Ticks between damage passes while walking.
     */
    private static final int WALK_DAMAGE_INTERVAL_TICKS = 10;
    /**
     * Ticks between block-breaking passes while walking; block passes run twice as often as damage
     * passes.
     */
    private static final int WALK_BLOCK_BREAK_INTERVAL_TICKS = 5;
    /**
     * Caps the blocks removed in one pass; only successful breaks count toward it.
     */
    private static final int MAX_BLOCKS_BROKEN_PER_PASS = 64;
    /**
     * Strip geometry: it starts 6 blocks ahead of the entity at foot height, runs 12 blocks
     * forward, spans 7.5 blocks to each side and is 12 blocks tall.
     */
    private static final double HEAD_FORWARD_OFFSET = 6.0D;
    private static final double HEAD_IMPACT_REACH = 12.0D;
    private static final double HEAD_IMPACT_HALF_WIDTH = 7.5D;
    private static final double HEAD_IMPACT_HEIGHT = 12.0D;
    /**
     * Nape offsets from the entity position: 31.6 along the facing direction, 2.25 sideways and
     * 8.75 up.
     */
    private static final double NAPE_SIDE_OFFSET = 2.25D;
    private static final double NAPE_HEIGHT_OFFSET = 8.75D;
    private static final double NAPE_FORWARD_OFFSET = 31.6D;

    /**
     * Synced so clients see standing for the animation predicate and for zeroing ridden input.
     */
    private static final class_2940<Boolean> DATA_STANDING =
            class_2945.method_12791(RodReissTitanEntity.class, class_2943.field_13323);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALKING = RawAnimation.begin().thenLoop("walking");
    private static final RawAnimation STANDING = RawAnimation.begin().thenPlayAndHold("standing");

    /**
     * Server-only countdown that is not synced; clients see only the flag.
     */
    private int standingTicks;
    /**
     * Both cooldowns reset to 0 whenever walking stops, so the first walking tick strikes at once.
     */
    private int walkDamageCooldown;
    private int walkBlockBreakCooldown;

    public RodReissTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super((class_1299) entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        return TestShifterTitanEntity.createAttributes();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(DATA_STANDING, false);
    }

    /**
     * Ignores the pose and always returns the same 28.75 by 7.5 dimensions.
     */
    public class_4048 method_55694(class_4050 pose) {
        return ROD_REISS_DIMENSIONS;
    }

    @Override
    public void method_5728(boolean sprinting) {
        super.method_5728(false);
    }

    @Override
    public void triggerAttack() {
    }

    @Override
    protected class_243 method_49482(class_1657 player, class_243 travelVector) {
        if (!this.isStanding()) {
            return super.method_49482(player, travelVector);
        }
        // The client cannot see the countdown, so it keeps returning zero until the synced flag
        // turns false.
        if (this.method_37908().method_8608()) {
            return class_243.field_1353;
        }
        if (this.standingTicks > 0 || !hasMovementInput(travelVector)) {
            return class_243.field_1353;
        }

        this.cancelStandingAnimation();
        return super.method_49482(player, travelVector);
    }

    @Override
    public void triggerAbility(int ability) {
        if (ability != 1 || this.method_37908().method_8608() || this.isDefeated() || this.isTransforming() || this.isDismounting() || this.isTitanAttacking() || this.isStanding()) {
            return;
        }

        this.standingTicks = STANDING_ANIMATION_TICKS;
        this.field_6011.method_12778(DATA_STANDING, true);
        this.setMoving(false);
        this.method_5728(false);
    }

    public boolean isStanding() {
        return this.field_6011.method_12789(DATA_STANDING);
    }

    /**
     * Only this entity's own passengers are moved; each is placed at the nape point every time
     * this runs.
     */
    public void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
        if (!this.method_5626(passenger)) {
            return;
        }
        class_243 napePosition = getModelNapePosition();
        moveFunction.accept(passenger, napePosition.field_1352, napePosition.field_1351, napePosition.field_1350);
    }

    /**
     * The dismount location is the same nape point, so a rider leaving is put there rather than on
     * the ground.
     */
    public class_243 method_24829(class_1309 passenger) {
        return getModelNapePosition();
    }

    /**
     * Uses body yaw with forward (-sin, cos) and a perpendicular (cos, sin). Example: yaw 0 at (0,
     * 64, 0) gives forward (0, 1) and perpendicular (1, 0), so the nape is (2.25, 72.75, 31.6).
     */
    private class_243 getModelNapePosition() {
        double yaw = Math.toRadians(this.field_6283);
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = Math.cos(yaw);
        double rightZ = Math.sin(yaw);

        return new class_243(
                this.method_23317() + (forwardX * NAPE_FORWARD_OFFSET) + (rightX * NAPE_SIDE_OFFSET),
                this.method_23318() + NAPE_HEIGHT_OFFSET,
                this.method_23321() + (forwardZ * NAPE_FORWARD_OFFSET) + (rightZ * NAPE_SIDE_OFFSET)
        );
    }

    @Override
    public void method_5773() {
        super.method_5773();
        this.method_5728(false);
        if (this.isStanding()) {
            this.setMoving(false);
        }
        if (!this.method_37908().method_8608() && this.isStanding()) {
            // Dismount or defeat ends standing at once so the flag does not linger; otherwise the
            // countdown runs down to 0 and stops there.
            if (this.isDismounting() || this.isDefeated()) {
                this.cancelStandingAnimation();
            } else if (this.standingTicks > 0) {
                this.standingTicks--;
            }
        }

        if (this.method_37908() instanceof class_3218 serverLevel) {
            tickWalkingHeadImpact(serverLevel);
        }
    }

    /**
     * Nothing happens unless the entity is moving and not standing, transforming, dismounting or
     * defeated; those states also zero both cooldowns. After a strike the cooldown is set to N,
     * then drops by one each tick and strikes again when it reaches 0, so a strike happens every N
     * ticks (10 for damage, 5 for blocks).
     */
    private void tickWalkingHeadImpact(class_3218 level) {
        if (!this.isMoving() || this.isStanding() || this.isTransforming() || this.isDismounting() || this.isDefeated()) {
            this.walkDamageCooldown = 0;
            this.walkBlockBreakCooldown = 0;
            return;
        }

        // Built once per tick and shared by the damage and block passes.
        HeadImpactZone zone = createHeadImpactZone();
        if (this.walkDamageCooldown > 0) {
            this.walkDamageCooldown--;
        }
        if (this.walkDamageCooldown <= 0) {
            damageEntitiesInHeadImpact(level, zone);
            this.walkDamageCooldown = WALK_DAMAGE_INTERVAL_TICKS;
        }

        if (this.walkBlockBreakCooldown > 0) {
            this.walkBlockBreakCooldown--;
        }
        if (this.walkBlockBreakCooldown <= 0) {
            breakBlocksInHeadImpact(level, zone);
            this.walkBlockBreakCooldown = WALK_BLOCK_BREAK_INTERVAL_TICKS;
        }
    }

    /**
     * The origin lies 6 blocks ahead and the end 12 beyond it; bounds is an axis-aligned box
     * around that segment, padded 7.5 in x and z and 12 up. Example: yaw 0 at (0, 64, 0) gives
     * origin (0, 64, 6), end (0, 64, 18) and a box of x -7.5..7.5, y 64..76, z -1.5..25.5. The box
     * only narrows the search, and contains does the exact rotated test.
     */
    private HeadImpactZone createHeadImpactZone() {
        double yaw = Math.toRadians(this.field_6283);
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        class_243 origin = new class_243(
                this.method_23317() + (forwardX * HEAD_FORWARD_OFFSET),
                this.method_23318(),
                this.method_23321() + (forwardZ * HEAD_FORWARD_OFFSET)
        );
        class_243 end = origin.method_1031(forwardX * HEAD_IMPACT_REACH, 0.0D, forwardZ * HEAD_IMPACT_REACH);
        class_238 bounds = new class_238(
                Math.min(origin.field_1352, end.field_1352) - HEAD_IMPACT_HALF_WIDTH,
                origin.field_1351,
                Math.min(origin.field_1350, end.field_1350) - HEAD_IMPACT_HALF_WIDTH,
                Math.max(origin.field_1352, end.field_1352) + HEAD_IMPACT_HALF_WIDTH,
                origin.field_1351 + HEAD_IMPACT_HEIGHT,
                Math.max(origin.field_1350, end.field_1350) + HEAD_IMPACT_HALF_WIDTH
        );
        return new HeadImpactZone(bounds, origin, forwardX, forwardZ);
    }

    private void damageEntitiesInHeadImpact(class_3218 level, HeadImpactZone zone) {
        // The configured damage is floored at 0, so a zero or negative setting skips the pass
        // entirely.
        float damage = Math.max(0.0F, (float) ModConfig.get().attackTitanAttackDamage);
        if (damage <= 0.0F) {
            return;
        }

        // The box query gathers candidates; each one must also pass the skip rules and the rotated
        // strip test.
        for (class_1309 target : level.method_18467(class_1309.class, zone.bounds())) {
            if (shouldSkipWalkingTarget(target) || !zone.contains(target)) {
                continue;
            }
            target.method_5643(method_48923().method_48812(this), damage);
        }
    }

    /**
     * Skips dead entities, this entity, anything riding it or carried as its passenger, and
     * players riding an entity whose type maps to a titan power. It also skips any entity whose
     * class simple name ends in one of the listed suffixes, whatever package it comes from.
     */
    private boolean shouldSkipWalkingTarget(class_1309 target) {
        if (!target.method_5805() || target == this || target.method_5854() == this || this.method_5626(target)) {
            return true;
        }
        if (target instanceof class_1657 targetPlayer
                && targetPlayer.method_5854() != null
                && TitanUtil.getTitanPowerFromEntityType(targetPlayer.method_5854()).isPresent()) {
            return true;
        }
        String name = target.getClass().getSimpleName();
        return name.endsWith("NapeEntity")
                || name.endsWith("EyeEntity")
                || name.endsWith("GrabEntity")
                || name.endsWith("LegEntity")
                || name.endsWith("HandEntity")
                || name.endsWith("DummyEntity");
    }

    private void breakBlocksInHeadImpact(class_3218 level, HeadImpactZone zone) {
        // The whole pass is off when titan griefing is disabled for this level.
        if (!DannysAot.isTitanGriefingEnabled(level)) {
            return;
        }

        // Both corners are floored to block coordinates and the iteration is inclusive. At yaw 0
        // from (0, 64, 0) this scans x -8..7, y 64..76 and z -2..25, 16 by 13 by 28 = 5824
        // positions before the strip test.
        class_2338 min = class_2338.method_49637(zone.bounds().field_1323, zone.bounds().field_1322, zone.bounds().field_1321);
        class_2338 max = class_2338.method_49637(zone.bounds().field_1320, zone.bounds().field_1325, zone.bounds().field_1324);
        int brokenBlocks = 0;

        for (class_2338 pos : class_2338.method_10097(min, max)) {
            // Block centers must lie inside the strip, widened by 0.71 because a block is not a
            // point.
            if (!zone.contains(pos)) {
                continue;
            }

            class_2680 state = level.method_8320(pos);
            // Skips air, states with hardness below zero (the value unbreakable blocks use),
            // states in the tag, and states for which the final check is true.
            if (state.method_26215() || state.method_26214(level, pos) < 0.0F || state.method_26164(class_3481.field_17754) || state.method_31709()) {
                continue;
            }

            // The false argument removes the block without drops; the count rises only when the
            // break succeeds.
            if (level.method_8651(pos, false, this)) {
                brokenBlocks++;
                if (brokenBlocks >= MAX_BLOCKS_BROKEN_PER_PASS) {
                    return;
                }
            }
        }
    }

    /**
     * Only x and z matter, so vertical input alone never ends standing.
     */
    private static boolean hasMovementInput(class_243 travelVector) {
        return (travelVector.field_1352 * travelVector.field_1352) + (travelVector.field_1350 * travelVector.field_1350) > RIDER_INPUT_EPSILON;
    }

    /**
     * Clears both the countdown and the synced flag; clearing only the flag would leave the
     * countdown on the server.
     */
    private void cancelStandingAnimation() {
        this.standingTicks = 0;
        this.field_6011.method_12778(DATA_STANDING, false);
    }

    @Override
    public void onPlayerShift(class_1657 player) {
        setShifterUUID(player.method_5667());
        player.method_5873(this, true);
        if (player instanceof class_3222 sp) {
            ShifterMarkTracker.markEntered(sp, this);
        }
        if (!method_37908().method_8608()) {
            DismountSmokeHelper.onShifterSpawn(this);
            DismountSmokeHelper.cancelPendingDismount(player.method_5667());
        }
        super.onPlayerShift(player);
        if (bossBar != null) bossBar.method_5413(class_2561.method_43470("Rod Reiss Titan"));
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends between animations over 6 ticks.
        controllers.add(new AnimationController<>(this, "rod_reiss_controller", 6, this::animationPredicate));
    }

    /**
     * The speed is reset to 1 on every call. Standing outranks walking, which outranks idle; the
     * standing clip plays once and holds its last frame while the flag stays set.
     */
    private PlayState animationPredicate(AnimationState<GeoAnimatable> state) {
        state.getController().setAnimationSpeed(1.0D);
        if (this.isStanding()) {
            return state.setAndContinue(STANDING);
        }
        if (this.isMoving()) {
            return state.setAndContinue(WALKING);
        }
        return state.setAndContinue(IDLE);
    }

    /**
     * Holds the box for the broad query, plus the origin and unit forward vector used for the
     * exact strip test.
     */
    private record HeadImpactZone(class_238 bounds, class_243 origin, double forwardX, double forwardZ) {
        /**
         * Treats the entity as a circle whose radius is half its width, so an entity partly
         * overlapping the strip still counts.
         */
        private boolean contains(class_1309 target) {
            double radius = target.method_17681() * 0.5D;
            return contains(target.method_23317(), target.method_23321(), radius);
        }

        private boolean contains(class_2338 pos) {
            // The block center height must fall in [minY, maxY), a half-open range, before the
            // horizontal test.
            double blockCenterY = pos.method_10264() + 0.5D;
            return blockCenterY >= bounds.field_1322
                    && blockCenterY < bounds.field_1325
                    && contains(pos.method_10263() + 0.5D, pos.method_10260() + 0.5D, 0.71D);
        }

        /**
         * Projects the offset onto forward (dot product) and onto the perpendicular (absolute
         * cross product). Example: origin (0, 6), forward (0, 1), point (3, 16) and radius 0.3
         * give forward 10 ≤ 12.3 and side 3 ≤ 7.8, so it is inside; at (3, 20) forward is 14, so
         * it is outside.
         */
        private boolean contains(double x, double z, double radius) {
            double offsetX = x - origin.field_1352;
            double offsetZ = z - origin.field_1350;
            double forwardDistance = (offsetX * forwardX) + (offsetZ * forwardZ);
            double sideDistance = Math.abs((offsetX * forwardZ) - (offsetZ * forwardX));
            return forwardDistance >= -radius
                    && forwardDistance <= HEAD_IMPACT_REACH + radius
                    && sideDistance <= HEAD_IMPACT_HALF_WIDTH + radius;
        }
    }
}
