/*
 * Server-side behaviour for a garrison soldier mob that hunts tagged titans with hook flight and
 * otherwise walks between two fixed patrol points. Each tick first counts down the cooldowns and
 * updates a stuck score from sampled movement. It then checks the current titan target, or finds a
 * new one, and hands control to one of three movers: ground patrol, hook flight to the titan's
 * nape, or an escape flight once stuck. Hook state and anchor blocks live in tracked data that is
 * synced to clients, while targeting and recovery state stay in plain server fields. Scripted
 * soldiers skip all of this and hold still.
 */
package net.galdelix.entity;

import daot.BladeItem;
import daot.DannysAot;
import daot.ModSounds;
import daot.ODMGearItem;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1314;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1409;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_4255;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.galdelix.util.TitanUtil;

public final class StorySoldierEntity extends class_1314 {
    /**
     * The two patrol endpoints; patrolInward picks which one is the current goal, and only each
     * point's column is fixed, since resolvePatrolFloor moves the height to a standable floor.
     */
    private static final class_2338 TITAN_ENTRY_PATROL = new class_2338(-3, 67, 13575);
    private static final class_2338 INNER_PATROL = new class_2338(2, 62, 12963);
    /**
     * Tracked values are synced to clients; the hook flag and anchor blocks are written while
     * flying and reset to the origin block on retract.
     */
    private static final class_2940<Optional<UUID>> STORY_OWNER = class_2945.method_12791(StorySoldierEntity.class, class_2943.field_13313);
    private static final class_2940<Boolean> HOOKS_ACTIVE = class_2945.method_12791(StorySoldierEntity.class, class_2943.field_13323);
    private static final class_2940<class_2338> LEFT_HOOK = class_2945.method_12791(StorySoldierEntity.class, class_2943.field_13324);
    private static final class_2940<class_2338> RIGHT_HOOK = class_2945.method_12791(StorySoldierEntity.class, class_2943.field_13324);
    private static final class_2940<Integer> APPEARANCE = class_2945.method_12791(StorySoldierEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> SCRIPTED_PASSIVE = class_2945.method_12791(StorySoldierEntity.class, class_2943.field_13323);

    /**
     * Kept only as a UUID and resolved again every tick through currentTitan, so a titan that has
     * unloaded or lost its tag drops out on its own.
     */
    private UUID titanTargetUuid;
    private int targetSearchCooldown;
    private int attackCooldown;
    private int orbitDirection = 1;
    private boolean patrolInward = true;
    private int hookCycleTicks;
    private int hookCooldownTicks;
    /**
     * Stuck score from 0 to 60; a value of 20 or more switches the tick to flyOverObstacle.
     */
    private int stuckTicks;
    /**
     * Ticks left in the current escape flight; while above zero the escape flight keeps running
     * even after stuckTicks falls.
     */
    private int wallRecoveryTicks;
    private class_243 lastMovementSample;
    private class_243 wallRecoveryTarget;

    public StorySoldierEntity(class_1299<? extends StorySoldierEntity> type, class_1937 level) {
        super(type, level);
        method_5971();
        if (method_5942() instanceof class_1409 navigation) {
            navigation.method_6363(true);
            navigation.method_35139(true);
        }
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 40.0)
                .method_26868(class_5134.field_23721, 2.0)
                .method_26868(class_5134.field_23723, 1.4)
                .method_26868(class_5134.field_23719, 0.32)
                .method_26868(class_5134.field_23717, 200.0)
                .method_26868(class_5134.field_23718, 0.35);
    }

    @Override
    protected void method_5959() {
        // Lower numbers win in the goal selector, so these vanilla goals cover idle wandering and
        // looking around, while the tick logic overrides movement directly.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(1, new class_4255(this, true));
        field_6201.method_6277(6, new class_1394(this, 0.85));
        field_6201.method_6277(7, new class_1361(this, class_1657.class, 10.0F));
        field_6201.method_6277(8, new class_1376(this));
    }

    public void configure(UUID ownerUuid, int appearance) {
        field_6011.method_12778(STORY_OWNER, Optional.of(ownerUuid));
        // floorMod keeps the stored value in 0..3 even for negative input, e.g. -1 becomes 3.
        field_6011.method_12778(APPEARANCE, Math.floorMod(appearance, 4));
        // The title checks the raw argument, so an appearance of 4 is stored as 0 but still named
        // Garrison Soldier.
        method_5665(class_2561.method_43470(appearance == 0 ? "Garrison Captain" : "Garrison Soldier"));
        method_5880(false);
        equipOdmLoadout();
    }

    public void configureScripted(UUID ownerUuid, int appearance, String name) {
        configure(ownerUuid, appearance);
        // Sets the passive flag and turns on the same two entity flags that the load method
        // reapplies for scripted soldiers; the custom name replaces the one set by configure.
        field_6011.method_12778(SCRIPTED_PASSIVE, true);
        method_5665(class_2561.method_43470(name));
        method_5880(true);
        method_5684(true);
        method_5977(true);
    }

    public boolean isScriptedPassive() {
        return field_6011.method_12789(SCRIPTED_PASSIVE);
    }

    /**
     * Builds new stacks each call: gear with 500 gas, boots and a fresh blade in the chest, feet
     * and main-hand slots. Setting the drop chance to 0 for those three slots stops them from
     * dropping on death.
     */
    private void equipOdmLoadout() {
        class_1799 gear = new class_1799(DannysAot.ODM_GEAR);
        ODMGearItem.setGas(gear, 500);
        method_5673(class_1304.field_6174, gear);
        method_5673(class_1304.field_6166, new class_1799(DannysAot.ODM_BOOTS));
        class_1799 blade = new class_1799(DannysAot.BLADE);
        BladeItem.setBladeState(blade, BladeItem.BladeState.FRESH);
        method_5673(class_1304.field_6173, blade);
        method_5946(class_1304.field_6174, 0.0F);
        method_5946(class_1304.field_6166, 0.0F);
        method_5946(class_1304.field_6173, 0.0F);
    }

    public UUID storyOwner() {
        return field_6011.method_12789(STORY_OWNER).orElse(null);
    }

    public int appearance() {
        return field_6011.method_12789(APPEARANCE);
    }

    public boolean hooksActive() {
        return field_6011.method_12789(HOOKS_ACTIVE);
    }

    public class_243 leftHookPosition() {
        return class_243.method_24953(field_6011.method_12789(LEFT_HOOK));
    }

    public class_243 rightHookPosition() {
        return class_243.method_24953(field_6011.method_12789(RIGHT_HOOK));
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Fall distance is cleared every tick, so hook flights and drops never add up to fall
        // damage.
        field_6017 = 0.0F;
        // Clients only run the inherited tick; all targeting and motion below runs on the server.
        if (method_37908().method_8608()) return;
        if (isScriptedPassive()) {
            // Stops pathing, drops the hooks and zeroes velocity every tick, so a scripted soldier
            // stays where it was placed.
            method_5942().method_6340();
            retractHooks();
            method_18799(class_243.field_1353);
            return;
        }

        if (attackCooldown > 0) attackCooldown--;
        if (targetSearchCooldown > 0) targetSearchCooldown--;
        if (hookCooldownTicks > 0) hookCooldownTicks--;
        // Sampling runs before target selection, so this tick's choice between normal movement and
        // escape flight already sees the new stuck score.
        sampleMovementProgress();

        class_1309 target = currentTitan();
        // Distance is compared squared against 220 blocks (48,400), which avoids a square root; a
        // dead, missing or untagged target also clears the UUID.
        if (target == null || !target.method_5805() || method_5858(target) > 220.0 * 220.0) {
            titanTargetUuid = null;
            target = null;
            if (targetSearchCooldown <= 0) {
                target = findNearestTitan();
                titanTargetUuid = target == null ? null : target.method_5667();
                // Searches repeat every 16 to 25 ticks, offset by entity id so soldiers don't all
                // scan on the same tick; id 37 waits 16 + 7 = 23 ticks.
                targetSearchCooldown = 16 + Math.floorMod(method_5628(), 10);
            }
        }

        if (target == null) {
            class_2338 patrolTarget = resolvePatrolFloor(patrolInward ? INNER_PATROL : TITAN_ENTRY_PATROL);
            // A stuck soldier with no titan escapes toward the current patrol floor point instead
            // of walking.
            if (wallRecoveryTicks > 0 || stuckTicks >= 20) {
                flyOverObstacle(class_243.method_24953(patrolTarget));
            } else {
                retractHooks();
                patrolForTitans();
            }
            return;
        }

        // With a target the same stuck check applies, but the escape heads toward the titan's
        // position.
        if (wallRecoveryTicks > 0 || stuckTicks >= 20) {
            flyOverObstacle(target.method_19538());
        } else {
            flyWithOdm(target);
        }
    }

    private void sampleMovementProgress() {
        // Each tick spent pressed against a wall adds 3, so about 7 ticks of collision reach the
        // threshold of 20 on their own.
        if (field_5976) stuckTicks = Math.min(60, stuckTicks + 3);
        // Position is sampled once every 10 ticks, on a phase chosen by entity id.
        if (field_6012 % 10 != Math.floorMod(method_5628(), 10)) return;
        class_243 current = method_19538();
        boolean expectedToMove = titanTargetUuid != null || hooksActive() || !method_5942().method_6357();
        // Moving less than 0.3 blocks (0.09 squared) between samples while a target, hooks or an
        // active path say the soldier should move adds 10; two such samples in a row reach 20. Any
        // other sample takes 10 off, never going below 0.
        if (expectedToMove && lastMovementSample != null && current.method_1025(lastMovementSample) < 0.09) {
            stuckTicks = Math.min(60, stuckTicks + 10);
        } else {
            stuckTicks = Math.max(0, stuckTicks - 10);
        }
        lastMovementSample = current;
    }

    private class_1309 currentTitan() {
        // Returns null on the client or when no target is set.
        if (titanTargetUuid == null || !(method_37908() instanceof class_3218 serverLevel)) return null;
        class_1297 entity = serverLevel.method_14190(titanTargetUuid);
        return entity instanceof class_1309 living && isStoryPureTitan(living) ? living : null;
    }

    private class_1309 findNearestTitan() {
        // The search box reaches 200 blocks out on each horizontal axis and 110 up and down, and
        // candidates are sorted by squared distance, nearest first.
        List<class_1309> candidates = method_37908().method_8390(class_1309.class,
                        method_5829().method_1009(200.0, 110.0, 200.0),
                        candidate -> candidate.method_5805() && isStoryPureTitan(candidate)).stream()
                .sorted(Comparator.comparingDouble(this::method_5858))
                .toList();
        if (candidates.isEmpty()) return null;
        // Spread soldiers over the nearest few titans instead of all picking the same one.
        int spread = Math.min(6, candidates.size());
        // With 4 candidates and entity id 10, floorMod(10, 4) = 2 picks the third nearest titan.
        return candidates.get(Math.floorMod(method_5628(), spread));
    }

    private static boolean isStoryPureTitan(class_1309 candidate) {
        // A titan qualifies only when TitanUtil counts it and it carries a tag starting with
        // galdelix_story_pure_titan_.
        return TitanUtil.isCountableTitan(candidate)
                && candidate.method_5752().stream().anyMatch(tag -> tag.startsWith("galdelix_story_pure_titan_"));
    }

    private void patrolForTitans() {
        class_2338 target = resolvePatrolFloor(patrolInward ? INNER_PATROL : TITAN_ENTRY_PATROL);
        // Reaching within 14 blocks (196 squared) of the current endpoint flips the direction, and
        // the target is resolved again for the other endpoint.
        if (method_5707(class_243.method_24953(target)) <= 14 * 14) {
            patrolInward = !patrolInward;
            target = resolvePatrolFloor(patrolInward ? INNER_PATROL : TITAN_ENTRY_PATROL);
        }
        // The move control is aimed at the block centre at speed 1.18 every tick, while a full
        // navigation path is requested only once every 20 ticks, offset by id.
        method_5962().method_6239(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5, 1.18);
        if (field_6012 % 20 == Math.floorMod(method_5628(), 20)) {
            method_5942().method_6337(target.method_10263() + 0.5, target.method_10264(), target.method_10260() + 0.5, 1.18);
        }
        // Give a small periodic push toward the patrol point when the soldier has stalled.
        if (field_6012 % 20 == 0 && method_18798().method_37268() < 0.003) {
            class_243 delta = class_243.method_24953(target).method_1020(method_19538());
            class_243 horizontal = new class_243(delta.field_1352, 0.0, delta.field_1350);
            if (horizontal.method_1027() > 0.01) {
                class_243 nudge = horizontal.method_1029().method_1021(0.11);
                // Adds a 0.11 horizontal push toward the target and keeps vertical speed at least
                // 0.02; field_6007 marks the motion change so it is sent out.
                method_18800(nudge.field_1352, Math.max(method_18798().field_1351, 0.02), nudge.field_1350);
                field_6007 = true;
            }
        }
    }

    /**
     * Finds the lowest standable spot in the requested column: a solid non-leaf floor with two
     * free, fluid-free blocks above it. Falls back to the requested position.
     */
    private class_2338 resolvePatrolFloor(class_2338 requested) {
        if (!(method_37908() instanceof class_3218 serverLevel)) return requested;
        // The scan starts at the requested height but never below one block above the world
        // bottom.
        int startY = Math.max(serverLevel.method_31607() + 1, requested.method_10264());
        int surfaceY = serverLevel.method_8624(class_2902.class_2903.field_13203,
                requested.method_10263(), requested.method_10260());
        // The scan stops two blocks above the column's heightmap surface, capped two below the
        // world top, and always covers at least one height. For example, requested y 62 with
        // surface 70 checks y 62 through 71.
        int endY = Math.min(serverLevel.method_31600() - 2, Math.max(startY + 1, surfaceY + 2));
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int y = startY; y < endY; y++) {
            cursor.method_10103(requested.method_10263(), y, requested.method_10260());
            class_2338 below = cursor.method_10074();
            class_2680 floor = serverLevel.method_8320(below);
            // The block below must be non-leaf and have a collision shape, while the cell and the
            // one above must have no collision shape and no fluid.
            if (!floor.method_26164(class_3481.field_15503)
                    && !floor.method_26220(serverLevel, below).method_1110()
                    && serverLevel.method_8320(cursor).method_26220(serverLevel, cursor).method_1110()
                    && serverLevel.method_8320(cursor.method_10084()).method_26220(serverLevel, cursor.method_10084()).method_1110()
                    && serverLevel.method_8316(cursor).method_15769()
                    && serverLevel.method_8316(cursor.method_10084()).method_15769()) {
                // The cursor is mutable and reused across the loop, so an immutable copy is
                // returned.
                return cursor.method_10062();
            }
        }
        return requested;
    }

    private void flyWithOdm(class_1309 titan) {
        method_5942().method_6340();
        method_5875(true);
        // The aim point sits above the titan's feet at 78% of its height but no lower than 3.2
        // blocks; a 15-block-tall titan gives 11.7.
        class_243 nape = titan.method_19538().method_1031(0.0, Math.max(3.2, titan.method_17682() * 0.78), 0.0);
        class_243 towardNape = nape.method_1020(method_19538());
        class_243 horizontal = new class_243(towardNape.field_1352, 0.0, towardNape.field_1350);
        // (-z, 0, x) is the horizontal perpendicular to the approach; when the soldier is almost
        // straight above or below, the x axis is used to avoid normalising a zero vector.
        class_243 side = horizontal.method_1027() < 0.01
                ? new class_243(1.0, 0.0, 0.0)
                : new class_243(-horizontal.field_1350, 0.0, horizontal.field_1352).method_1029();

        // Anchors sit 2.4 blocks to either side of the nape, giving the hooks a spread around the
        // aim point.
        class_243 leftAnchor = nape.method_1019(side.method_1021(2.4));
        class_243 rightAnchor = nape.method_1019(side.method_1021(-2.4));
        updateHookAnchors(leftAnchor, rightAnchor);

        method_5875(true);
        double distance = towardNape.method_1033();
        // Each tick keeps 72% of the old velocity, then adds a pull of 0.34 beyond 13 blocks or
        // 0.21 closer, a 0.17 sideways orbit in the current direction, and lift of 0.07 beyond 8
        // blocks or -0.015 closer. The total is capped at 1.18 blocks per tick.
        class_243 pull = towardNape.method_1029().method_1021(distance > 13.0 ? 0.34 : 0.21);
        class_243 orbit = side.method_1021(0.17 * orbitDirection);
        class_243 lift = new class_243(0.0, distance > 8.0 ? 0.07 : -0.015, 0.0);
        class_243 velocity = method_18798().method_1021(0.72).method_1019(pull).method_1019(orbit).method_1019(lift);
        if (velocity.method_1033() > 1.18) velocity = velocity.method_1029().method_1021(1.18);
        method_18799(velocity);
        field_6007 = true;
        method_5951(titan, 360.0F, 360.0F);

        if (field_6012 % 8 == 0 && method_37908() instanceof class_3218 serverLevel) {
            // Particles appear every 8 ticks, 0.7 blocks behind the direction of travel and 0.8
            // up.
            class_243 exhaust = method_19538().method_1020(velocity.method_1029().method_1021(0.7)).method_1031(0.0, 0.8, 0.0);
            serverLevel.method_14199(class_2398.field_11204, exhaust.field_1352, exhaust.field_1351, exhaust.field_1350,
                    2, 0.12, 0.12, 0.12, 0.025);
        }

        // Slash range is the larger of 6 blocks and 65% of the titan's width, and a slash needs
        // the attack cooldown to be at 0.
        if (distance <= Math.max(6.0, titan.method_17681() * 0.65) && attackCooldown == 0) {
            slashNape(titan);
        }
    }

    /**
     * Recovers a stuck soldier: picks an escape point above the surrounding terrain in the
     * direction of the destination and flies to it on hooks until reached or timed out.
     */
    private void flyOverObstacle(class_243 destination) {
        method_5942().method_6340();
        if (!(method_37908() instanceof class_3218 serverLevel)) return;

        // A new escape point is chosen only when no recovery is running; during a recovery the
        // same point is kept until it is reached or the time runs out.
        if (wallRecoveryTicks <= 0 || wallRecoveryTarget == null) {
            class_243 horizontal = new class_243(destination.field_1352 - method_23317(), 0.0, destination.field_1350 - method_23321());
            // When the destination is straight above or below, the soldier escapes toward -Z.
            if (horizontal.method_1027() < 0.01) horizontal = new class_243(0.0, 0.0, -1.0);
            else horizontal = horizontal.method_1029();

            int highestSurface = method_24515().method_10264();
            // Heightmap columns are probed at 3, 6, 9, 12, 15 and 18 blocks ahead, and the highest
            // value is kept, starting from the soldier's own block height.
            for (int distance = 3; distance <= 18; distance += 3) {
                int sampleX = class_3532.method_15357(method_23317() + horizontal.field_1352 * distance);
                int sampleZ = class_3532.method_15357(method_23321() + horizontal.field_1350 * distance);
                highestSurface = Math.max(highestSurface,
                        serverLevel.method_8624(class_2902.class_2903.field_13203, sampleX, sampleZ));
            }

            // The target height is at least 8 above the soldier and 5 above the highest probed
            // surface, kept between 4 above the world bottom and 5 below the top. At y 64 with a
            // highest surface of 75, that gives max(72, 80) = 80.
            double targetY = class_3532.method_15350(
                    Math.max(method_23318() + 8.0, highestSurface + 5.0),
                    serverLevel.method_31607() + 4.0,
                    serverLevel.method_31600() - 5.0);
            wallRecoveryTarget = new class_243(method_23317() + horizontal.field_1352 * 16.0, targetY,
                    method_23321() + horizontal.field_1350 * 16.0);
            // Recovery gets 80 ticks, and the hook cycle and cooldown are reset so the hooks fire
            // again at once.
            wallRecoveryTicks = 80;
            hookCycleTicks = 0;
            hookCooldownTicks = 0;
            retractHooks();
        }

        wallRecoveryTicks--;
        class_243 towardEscape = wallRecoveryTarget.method_1020(method_19538());
        // Ending the recovery, by arriving within 3.5 blocks or by timeout, is also the only place
        // that resets stuckTicks to zero.
        if (towardEscape.method_1027() <= 3.5 * 3.5 || wallRecoveryTicks <= 0) {
            wallRecoveryTicks = 0;
            wallRecoveryTarget = null;
            stuckTicks = 0;
            retractHooks();
            return;
        }

        class_243 horizontal = new class_243(towardEscape.field_1352, 0.0, towardEscape.field_1350);
        class_243 side = horizontal.method_1027() < 0.01
                ? new class_243(1.0, 0.0, 0.0)
                : new class_243(-horizontal.field_1350, 0.0, horizontal.field_1352).method_1029();
        updateHookAnchors(wallRecoveryTarget.method_1019(side.method_1021(2.2)),
                wallRecoveryTarget.method_1019(side.method_1021(-2.2)));
        method_5875(true);
        // Keeps 42% of the old velocity and adds 0.58 toward the escape point; upward speed is
        // raised to at least 0.52 while colliding or while the point is more than 3 blocks higher,
        // and the total is capped at 1.25.
        class_243 velocity = method_18798().method_1021(0.42).method_1019(towardEscape.method_1029().method_1021(0.58));
        if (field_5976 || wallRecoveryTarget.field_1351 > method_23318() + 3.0) {
            velocity = new class_243(velocity.field_1352, Math.max(0.52, velocity.field_1351), velocity.field_1350);
        }
        if (velocity.method_1033() > 1.25) velocity = velocity.method_1029().method_1021(1.25);
        method_18799(velocity);
        field_6007 = true;
        if (field_6012 % 8 == 0) {
            serverLevel.method_14199(class_2398.field_11204, method_23317(), method_23318() + 0.8, method_23321(),
                    3, 0.14, 0.14, 0.14, 0.035);
        }
    }

    private void updateHookAnchors(class_243 leftAnchor, class_243 rightAnchor) {
        // After a cycle the hooks stay retracted for about five ticks, because tick counts the
        // cooldown down before this runs.
        if (hookCooldownTicks > 0) {
            retractHooks();
            return;
        }
        hookCycleTicks++;
        // Hooks stay attached for 30 calls in a row; the 31st retracts them, and retractHooks
        // resets the cycle to 0.
        if (hookCycleTicks > 30) {
            retractHooks();
            hookCooldownTicks = 5;
            return;
        }
        // Shoot and gas sounds play only on the change from retracted to active, not on every
        // tick.
        if (!hooksActive()) {
            field_6011.method_12778(HOOKS_ACTIVE, true);
            method_37908().method_8396(null, method_24515(), ModSounds.HOOK_SHOOT_1, class_3419.field_15254, 1.1f, 0.95f + field_5974.method_43057() * 0.15f);
            method_37908().method_8396(null, method_24515(), ModSounds.GAS_BOOST, class_3419.field_15254, 0.8f, 1.0f);
        }
        // Anchors are floored to block positions, and the accessors return block centres, so
        // (10.7, 70.2, -3.4) is stored as (10, 70, -4) and read back as (10.5, 70.5, -3.5).
        field_6011.method_12778(LEFT_HOOK, class_2338.method_49638(leftAnchor));
        field_6011.method_12778(RIGHT_HOOK, class_2338.method_49638(rightAnchor));
    }

    private void slashNape(class_1309 titan) {
        class_1309 nape = findNape(titan);
        method_6104(method_6058());
        // Damage goes to the separate nape entity when the titan has a living one, otherwise to
        // the titan itself.
        class_1309 target = nape == null ? titan : nape;
        target.method_5643(method_48923().method_48812(this), 1.25f);
        method_37908().method_8396(null, method_24515(), ModSounds.BLADE_SWING, class_3419.field_15254, 1.0f, 1.05f + field_5974.method_43057() * 0.18f);
        method_37908().method_8396(null, method_24515(), ModSounds.SLASH1, class_3419.field_15254, 0.9f, 0.95f + field_5974.method_43057() * 0.15f);
        // The next slash waits 58 to 80 ticks, since nextInt(23) returns 0..22.
        attackCooldown = 58 + field_5974.method_43048(23);
        // Flipping the orbit sign makes the soldier circle the other way after each strike.
        orbitDirection *= -1;
        // The soldier is pushed 0.65 directly away from the titan and 0.28 upward, added on top of
        // its current velocity.
        class_243 retreat = method_19538().method_1020(titan.method_19538()).method_1029().method_1021(0.65).method_1031(0.0, 0.28, 0.0);
        method_18799(method_18798().method_1019(retreat));
    }

    // Titans may expose a separate nape hitbox entity through a "getNapeEntity" method.
    private static class_1309 findNape(class_1309 titan) {
        try {
            // getMethod finds only public methods. Any reflection failure, including an exception
            // thrown inside the method, ends in null.
            Method method = titan.getClass().getMethod("getNapeEntity");
            Object value = method.invoke(titan);
            if (value instanceof class_1309 living && living.method_5805()) return living;
        } catch (ReflectiveOperationException ignored) {
        }
        return null;
    }

    private void retractHooks() {
        // The retract sound plays only when the hooks were active, while the reset below runs on
        // every call.
        if (hooksActive()) {
            field_6011.method_12778(HOOKS_ACTIVE, false);
            method_37908().method_8396(null, method_24515(), ModSounds.HOOK_RETRACT, class_3419.field_15254, 0.7f, 1.1f);
        }
        field_6011.method_12778(LEFT_HOOK, class_2338.field_10980);
        field_6011.method_12778(RIGHT_HOOK, class_2338.field_10980);
        hookCycleTicks = 0;
        // Gravity comes back whenever hooks retract, so it only stays off on ticks where a flight
        // mover turns it off again.
        method_5875(false);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Every tracked key has to be registered here with its default before the getters or
        // setters use it.
        super.method_5693(builder);
        builder.method_56912(STORY_OWNER, Optional.empty());
        builder.method_56912(HOOKS_ACTIVE, false);
        builder.method_56912(LEFT_HOOK, class_2338.field_10980);
        builder.method_56912(RIGHT_HOOK, class_2338.field_10980);
        builder.method_56912(APPEARANCE, 0);
        builder.method_56912(SCRIPTED_PASSIVE, false);
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        UUID owner = storyOwner();
        // The owner is saved only when set; a missing StoryOwner key leaves the owner empty on
        // load.
        if (owner != null) tag.method_25927("StoryOwner", owner);
        tag.method_10569("Appearance", appearance());
        tag.method_10556("ScriptedPassive", isScriptedPassive());
        tag.method_10556("PatrolInward", patrolInward);
        if (titanTargetUuid != null) tag.method_25927("TitanTarget", titanTargetUuid);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        if (tag.method_25928("StoryOwner")) {
            field_6011.method_12778(STORY_OWNER, Optional.of(tag.method_25926("StoryOwner")));
        }
        // Appearance is wrapped into 0..3 again on load, and a missing key reads as 0.
        field_6011.method_12778(APPEARANCE, Math.floorMod(tag.method_10550("Appearance"), 4));
        field_6011.method_12778(SCRIPTED_PASSIVE, tag.method_10577("ScriptedPassive"));
        // Scripted soldiers get their two entity flags back here, since those are set outside the
        // tracked data.
        if (isScriptedPassive()) {
            method_5977(true);
            method_5684(true);
        }
        // A save without PatrolInward defaults to heading inward, matching the field's initial
        // value.
        patrolInward = !tag.method_10545("PatrolInward") || tag.method_10577("PatrolInward");
        if (tag.method_25928("TitanTarget")) titanTargetUuid = tag.method_25926("TitanTarget");
        // After loading, the soldier is given a fresh loadout, replacing whatever gear was saved
        // with full gas and a fresh blade.
        equipOdmLoadout();
    }

    /**
     * Returns false at every distance, so this mob never reports that it can despawn because
     * players are far away.
     */
    public boolean method_5974(double distanceToClosestPlayer) {
        return false;
    }
}
