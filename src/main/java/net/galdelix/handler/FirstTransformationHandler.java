/*
 * Runs a one-time, server-driven frenzy for a player's first titan transformation. The mob-tick
 * hooks share the work. afterMobTick starts the frenzy when an unmarked titan is ridden by a
 * shifter who has not yet completed it, then picks targets, attacks, fires abilities, jumps
 * obstacles and drains stamina. beforeMobTick writes the owner's input and facing. The static
 * ACTIVE map holds one FrenzyState per titan UUID and is read by both hooks and by tickServer,
 * which drops stale entries, remounts the owner and resends the visual flag. Entity tags mark the
 * titan and record its owner, so state can be rebuilt when the map has no entry; finish clears
 * both.
 */
package net.galdelix.handler;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.CartShifterTitanEntity;
import daot.ColossalTitanEntity;
import daot.FemaleTitanEntity;
import daot.OgreShifterTitanEntity;
import daot.ShifterTitan;
import daot.TestShifterTitanEntity;
import daot.WarhammerTitanEntity;
import daot.network.ModNetworking;
import daot.network.StaminaSyncPayload;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;
import net.galdelix.GaldeLixMod;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.mixin.dannys.ModNetworkingAccessor;
import net.galdelix.network.SyncUncontrolledTransformationPacket;

/**
 * One-time uncontrolled first transformation.
 *
 * <p>While active, the handler steers the owner's input and the titan itself: it picks targets,
 * runs at them, attacks, uses abilities and jumps over obstacles, draining the owner's stamina
 * until the titan is exhausted or incapacitated.
 */
public final class FirstTransformationHandler {
    /**
     * Registered when the class initialises, with a default of true; every hook rechecks it so
     * that turning it off stops the frenzy at the next tick.
     */
    public static final class_1928.class_4313<class_1928.class_4310> UNCONTROLLED_FIRST_TRANSFORMATION =
            GameRuleRegistry.register(
                    "uncontrolledFirstTransformation",
                    class_1928.class_5198.field_24094,
                    GameRuleFactory.createBooleanRule(true));

    /**
     * Tag on the titan that marks an active frenzy; the hooks and isUncontrolled test for it.
     */
    private static final String UNCONTROLLED_TAG = "galdelix_uncontrolled_first_transform";
    /**
     * The owner tag is this prefix followed by the owner's UUID string, so stateFor can find the
     * owner again from the entity alone.
     */
    private static final String OWNER_TAG_PREFIX = "galdelix_uncontrolled_owner:";
    /**
     * Horizontal search half-width for new targets; the vertical half-height is 64, set in
     * findNearestTarget.
     */
    private static final double TARGET_RANGE = 128.0;
    /**
     * 20 * 60 * 2 = 2400, the number of afterMobTick calls over which the passive drain empties
     * one full pool.
     */
    private static final int BASE_STAMINA_DURATION_TICKS = 20 * 60 * 2;
    /**
     * Keyed by titan UUID. The map is only in memory and is emptied when the server stops, so
     * stateFor can rebuild entries from tags.
     */
    private static final Map<UUID, FrenzyState> ACTIVE = new HashMap<>();
    /**
     * Guards register so that repeated calls do not add the tick and stop handlers twice.
     */
    private static boolean registered;

    private FirstTransformationHandler() {
    }

    public static void register() {
        if (registered) return;
        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(FirstTransformationHandler::tickServer);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ACTIVE.clear());
    }

    /** Steers the owner's movement input before the titan's mob tick. */
    public static void beforeMobTick(class_1308 titan) {
        // Only server levels are handled, and only titans that carry the tag while the gamerule is
        // on.
        if (!(titan.method_37908() instanceof class_3218 level)) return;
        if (!level.method_8450().method_8355(UNCONTROLLED_FIRST_TRANSFORMATION)
                || !titan.method_5752().contains(UNCONTROLLED_TAG)) return;

        // Gets or rebuilds the state before the owner lookup, because the owner UUID comes from
        // that state.
        FrenzyState state = stateFor(titan);
        class_3222 owner = level.method_8503().method_3760().method_14602(state.ownerUuid);
        if (!isUsableOwner(titan, owner)) return;

        // Cancelled on every call so the owner cannot leave the titan between ticks.
        cancelDismount(titan);
        owner.method_5660(false);
        owner.method_5728(true);
        titan.method_5728(true);

        // While the titan is transforming, the input is zeroed and no steering is done.
        if (isTransforming(titan)) {
            owner.field_6250 = 0.0F;
            owner.field_6212 = 0.0F;
            return;
        }

        // The target is chosen by afterMobTick; here it is only re-resolved and re-validated, so a
        // target that has died or become invalid is treated as absent.
        class_1309 target = resolveTarget(level, titan, state.targetUuid);
        if (target != null) {
            faceTarget(titan, owner, target);
            // The range is compared in squared form on the next line, so a range of 6 means moving
            // forward while the squared distance is above 36.
            double attackRange = AIShifterHandler.getM1Range(titan);
            // Run forward until the target is within attack range, then stand still.
            owner.field_6250 = titan.method_5858(target) > attackRange * attackRange ? 1.0F : 0.0F;
        } else {
            // Roam when there is no target, picking a new random direction every few seconds.
            if (state.wanderTicks-- <= 0) {
                // The draw is scaled by 360 and shifted down by 180, so a draw of 0.25 gives a
                // heading of -90.
                state.wanderYaw = titan.method_59922().method_43057() * 360.0F - 180.0F;
                // The countdown is reset to 35 plus a draw bounded by 65, and is decremented once
                // per call in the check above.
                state.wanderTicks = 35 + titan.method_59922().method_43048(65);
            }
            // Owner and titan get the same wander heading so that the forward input set below
            // moves the titan that way.
            owner.method_36456(state.wanderYaw);
            owner.method_5847(state.wanderYaw);
            owner.method_36457(0.0F);
            titan.method_36456(state.wanderYaw);
            titan.field_6283 = state.wanderYaw;
            titan.method_5847(state.wanderYaw);
            owner.field_6250 = 1.0F;
        }
        // Sideways input is cleared on both paths so that the owner can only move straight ahead.
        owner.field_6212 = 0.0F;
    }

    /** Starts the frenzy when needed and runs targeting, attacks, abilities and stamina drain. */
    public static void afterMobTick(class_1308 titan) {
        // Titans that are not ShifterTitan are ignored, because incapacitation is read through
        // that type.
        if (!(titan.method_37908() instanceof class_3218 level) || !(titan instanceof ShifterTitan)) return;

        // With the gamerule off, a tagged titan is ended cleanly: finish when the owner is online,
        // otherwise only tags and state are cleared, since no packet can be sent.
        if (!level.method_8450().method_8355(UNCONTROLLED_FIRST_TRANSFORMATION)) {
            if (titan.method_5752().contains(UNCONTROLLED_TAG)) {
                class_3222 owner = getOnlineShifterOwner(level, titan);
                if (owner != null) finish(titan, owner, false);
                else clearUncontrolledState(titan);
            }
            return;
        }

        // A frenzy starts only when the owner is online, is riding this titan, and has not
        // completed a first transformation; begin records completion at once, so this happens once
        // per player.
        if (!titan.method_5752().contains(UNCONTROLLED_TAG)) {
            class_3222 owner = getOnlineShifterOwner(level, titan);
            if (owner == null || owner.method_5854() != titan
                    || PlayerSkillData.get(owner).hasCompletedFirstTitanTransformation()) {
                return;
            }
            begin(titan, owner);
        }

        FrenzyState state = stateFor(titan);
        class_3222 owner = level.method_8503().method_3760().method_14602(state.ownerUuid);
        // Nothing runs while the owner is offline, dead, removed or in another level; the entry
        // stays for tickServer to handle.
        if (!isUsableOwner(titan, owner)) return;
        if (((ShifterTitan) titan).isIncapacitated()) {
            finish(titan, owner, false);
            return;
        }
        // The frenzy pauses during transformation, and neither cooldowns nor stamina drain
        // advance.
        if (isTransforming(titan)) return;

        // A new search runs when the countdown runs out or the stored target is no longer valid.
        // After a set to 25 the post-decrement reaches 0 on the 26th call; with no target found,
        // it retries after 11 calls.
        if (state.retargetCooldown-- <= 0 || resolveTarget(level, titan, state.targetUuid) == null) {
            class_1309 target = findNearestTarget(titan, owner);
            state.targetUuid = target == null ? null : target.method_5667();
            state.retargetCooldown = target == null ? 10 : 25;
        }

        class_1309 target = resolveTarget(level, titan, state.targetUuid);
        if (target != null) {
            // Sets the mob's own target too, besides steering, and the else branch clears it.
            titan.method_5980(target);
            faceTarget(titan, owner, target);
            double attackRange = AIShifterHandler.getM1Range(titan);
            double distanceSqr = titan.method_5858(target);
            // Outside range the titan is pushed toward the target. The attack countdown below only
            // decrements on calls where the titan is in range or already attacking.
            if (distanceSqr > attackRange * attackRange && !AIShifterHandler.isTitanAttacking(titan)) {
                forceRunningMomentum(titan, target);
            } else if (state.attackCooldown-- <= 0 && !AIShifterHandler.isTitanAttacking(titan)) {
                // Each successful swing costs half a percent of the owner's maximum stamina.
                if (AIShifterHandler.triggerAttack(titan)) {
                    spendStamina(owner, ModNetworking.getMaxStaminaForPlayer(owner) * 0.02F / 4.0F);
                    // The next swing waits 18 plus a draw bounded by 17 calls.
                    state.attackCooldown = 18 + titan.method_59922().method_43048(17);
                } else {
                    state.attackCooldown = 3; // retry shortly after a refused attack
                }
            }
        } else {
            // Clears the mob's target so it does not keep one that the frenzy has dropped.
            titan.method_5980(null);
        }

        // The jump cooldown counts down on every call, while stuck detection is skipped during
        // attacks, so the stuck count freezes then.
        if (state.jumpCooldown > 0) --state.jumpCooldown;
        if (!AIShifterHandler.isTitanAttacking(titan)) tickObstacleJump(titan, owner, state);
        if (state.abilityCooldown-- <= 0 && !AIShifterHandler.isTitanAttacking(titan)) {
            // Abilities fire with or without a target, and the 2 percent cost is charged even for
            // titan types that triggerAbility does not match; with a maximum of 100 that is 2
            // stamina.
            triggerAbility(titan, target);
            spendStamina(owner, ModNetworking.getMaxStaminaForPlayer(owner) * 0.02F);
            // Abilities repeat every 110 plus a draw bounded by 111 calls, after a first wait of
            // 50 from FrenzyState.
            state.abilityCooldown = 110 + titan.method_59922().method_43048(111);
        }

        // Drain one full stamina pool over BASE_STAMINA_DURATION_TICKS ticks.
        float maximum = Math.max(1.0F, ModNetworking.getMaxStaminaForPlayer(owner));
        // With a maximum of 100 each call drains 100 / 2400, about 0.042; the floor of 1 keeps the
        // drain above zero when the reported maximum is 0.
        spendStamina(owner, maximum / BASE_STAMINA_DURATION_TICKS);
        // Read after all spending this call, so the sync and the exhaustion check see the updated
        // value; a missing entry counts as full.
        float current = ModNetworkingAccessor.galdelix$getPlayerStamina()
                .getOrDefault(owner.method_5667(), maximum);
        // Stamina is sent to the owner only when field_6012 is a multiple of 10, which limits
        // packet traffic.
        if (titan.field_6012 % 10 == 0) {
            ServerPlayNetworking.send(owner, new StaminaSyncPayload(current, maximum));
        }
        // Reaching zero ends the frenzy through the exhausted path, which also damages the titan.
        if (current <= 0.0F) finish(titan, owner, true);
    }

    /**
     * True only when the gamerule is on, the player rides a class_1308, and that mob carries the
     * uncontrolled tag.
     */
    public static boolean isUncontrolled(class_1657 player) {
        return player != null
                && player.method_37908().method_8450().method_8355(UNCONTROLLED_FIRST_TRANSFORMATION)
                && player.method_5854() instanceof class_1308 titan
                && titan.method_5752().contains(UNCONTROLLED_TAG);
    }

    /**
     * Completion is recorded first, so the same player cannot start the frenzy again even if it
     * ends early.
     */
    private static void begin(class_1308 titan, class_3222 owner) {
        PlayerSkillData.get(owner).markFirstTitanTransformationCompleted();
        titan.method_5780(UNCONTROLLED_TAG);
        // Old owner tags are collected into a list before removal, so the tag set is not changed
        // while it is being streamed; exactly one owner tag then remains.
        titan.method_5752().stream()
                .filter(tag -> tag.startsWith(OWNER_TAG_PREFIX))
                .toList()
                .forEach(titan::method_5738);
        titan.method_5780(OWNER_TAG_PREFIX + owner.method_5667());
        FrenzyState state = new FrenzyState(owner.method_5667());
        // Replaces any earlier state for this titan, so cooldowns start fresh.
        ACTIVE.put(titan.method_5667(), state);
        syncVisual(owner, true);
        owner.method_7353(class_2561.method_43470("You lost control of your Titan!"), true);
        GaldeLixMod.LOGGER.info("Player {} began their uncontrolled first Titan transformation as {}",
                owner.method_5477().getString(), titan.method_5864().method_5882());
    }

    private static void tickServer(MinecraftServer server) {
        // Iterates a copy because finish and the removal below change ACTIVE during the loop.
        for (Map.Entry<UUID, FrenzyState> entry : Map.copyOf(ACTIVE).entrySet()) {
            class_1308 titan = findTitan(server, entry.getKey());
            // Entries whose titan cannot be found, is removed or dead, or has lost the tag are
            // dropped, and the owner's visual flag is turned off.
            if (titan == null || titan.method_31481() || !titan.method_5805()
                    || !titan.method_5752().contains(UNCONTROLLED_TAG)) {
                ACTIVE.remove(entry.getKey());
                class_3222 owner = server.method_3760().method_14602(entry.getValue().ownerUuid);
                if (owner != null) syncVisual(owner, false);
                continue;
            }
            class_3222 owner = server.method_3760().method_14602(entry.getValue().ownerUuid);
            // An absent, dead or other-level owner only gets the visual flag turned off; the entry
            // stays, so the frenzy resumes if they come back.
            if (owner == null || !owner.method_5805() || owner.method_37908() != titan.method_37908()) {
                if (owner != null) syncVisual(owner, false);
                continue;
            }
            // Covers titans whose mob tick does not run, so incapacitation still ends the frenzy.
            if (titan instanceof ShifterTitan shifter && shifter.isIncapacitated()) {
                finish(titan, owner, false);
                continue;
            }
            cancelDismount(titan);
            // The owner is put back on the titan whenever method_5854 shows they are riding
            // something else or nothing.
            if (owner.method_5854() != titan) {
                // Put the owner back on the titan if they got off it.
                owner.method_5873(titan, true);
                owner.method_5648(true);
            }
            // The active flag is resent when field_6012 is a multiple of 20, which restores it
            // after it was cleared for an absent owner.
            if (titan.field_6012 % 20 == 0) syncVisual(owner, true);
        }
    }

    private static class_1308 findTitan(MinecraftServer server, UUID titanUuid) {
        // Searches every level of the server, since the titan's level is unknown from its UUID
        // alone.
        for (class_3218 level : server.method_3738()) {
            class_1297 entity = level.method_14190(titanUuid);
            if (entity instanceof class_1308 mob) return mob;
        }
        return null;
    }

    /**
     * Rebuilds state when ACTIVE has no entry, for example after the map was cleared. The owner
     * comes from the first owner tag that parses as a UUID, otherwise from getShifterUUID;
     * cooldowns start from FrenzyState defaults.
     */
    private static FrenzyState stateFor(class_1308 titan) {
        FrenzyState existing = ACTIVE.get(titan.method_5667());
        if (existing != null) return existing;
        UUID ownerUuid = titan.method_5752().stream()
                .filter(tag -> tag.startsWith(OWNER_TAG_PREFIX))
                .map(tag -> tag.substring(OWNER_TAG_PREFIX.length()))
                .map(FirstTransformationHandler::parseUuid)
                .filter(uuid -> uuid != null)
                .findFirst()
                .orElseGet(() -> getShifterUuid(titan));
        FrenzyState reconstructed = new FrenzyState(ownerUuid);
        ACTIVE.put(titan.method_5667(), reconstructed);
        return reconstructed;
    }

    /**
     * Malformed tag text gives null, and stateFor filters that out.
     */
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Unlike the frenzy state, this always asks the titan itself for its shifter; it gives null
     * when that UUID is unavailable or the player is offline.
     */
    private static class_3222 getOnlineShifterOwner(class_3218 level, class_1308 titan) {
        UUID ownerUuid = getShifterUuid(titan);
        if (ownerUuid == null) return null;
        return level.method_8503().method_3760().method_14602(ownerUuid);
    }

    /**
     * Found by reflection, so only titan classes with a public getShifterUUID yield an owner; a
     * missing method or a result that is not a UUID gives null.
     */
    private static UUID getShifterUuid(class_1308 titan) {
        try {
            Object result = titan.getClass().getMethod("getShifterUUID").invoke(titan);
            return result instanceof UUID uuid ? uuid : null;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * The owner must be alive, not removed, and in the titan's own level, which keeps all input
     * and stamina changes to the same level.
     */
    private static boolean isUsableOwner(class_1308 titan, class_3222 owner) {
        return owner != null && owner.method_5805() && !owner.method_31481()
                && owner.method_37908() == titan.method_37908();
    }

    private static class_1309 findNearestTarget(class_1308 titan, class_3222 owner) {
        // Searches 128 horizontally and 64 vertically around the titan's box, and keeps the
        // closest valid candidate by method_5858.
        class_238 area = titan.method_5829().method_1009(TARGET_RANGE, 64.0, TARGET_RANGE);
        return titan.method_37908().method_8390(class_1309.class, area,
                        candidate -> isValidTarget(titan, owner, candidate)).stream()
                .min(Comparator.comparingDouble(titan::method_5858))
                .orElse(null);
    }

    private static class_1309 resolveTarget(class_3218 level, class_1308 titan, UUID targetUuid) {
        if (targetUuid == null) return null;
        class_1297 entity = level.method_14190(targetUuid);
        if (!(entity instanceof class_1309 living)) return null;
        class_3222 owner = getOnlineShifterOwner(level, titan);
        // Validity is checked against the titan's current shifter, not the UUID stored in the
        // state.
        return owner != null && isValidTarget(titan, owner, living) ? living : null;
    }

    private static boolean isValidTarget(class_1308 titan, class_3222 owner, class_1309 candidate) {
        if (candidate == titan || candidate == owner || !candidate.method_5805() || candidate.method_31481()) return false;
        // Excludes anything riding the titan and anything the titan carries.
        if (candidate.method_5854() == titan || titan.method_5685().contains(candidate)) return false;
        // Players are excluded when method_7325 or method_7337 holds, or when they ride a living
        // entity.
        if (candidate instanceof class_1657 player
                && (player.method_7325() || player.method_7337() || player.method_5854() instanceof class_1309)) {
            return false;
        }
        // Rejects any entity whose lowercased simple class name contains one of these fragments; a
        // class named TitanNapePart becomes titannapepart and is rejected for containing nape.
        String className = candidate.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return !className.contains("nape") && !className.contains("eye")
                && !className.contains("grab") && !className.contains("hitbox")
                && !className.contains("handentity");
    }

    private static void faceTarget(class_1308 titan, class_3222 owner, class_1309 target) {
        double deltaX = target.method_23317() - titan.method_23317();
        double deltaZ = target.method_23321() - titan.method_23321();
        // atan2 of the Z and X offsets, in degrees, minus 90. A target straight along +Z gives 90
        // - 90 = 0, and one along +X gives 0 - 90 = -90.
        float yaw = (float) Math.toDegrees(Math.atan2(deltaZ, deltaX)) - 90.0F;
        owner.method_36456(yaw);
        owner.method_5847(yaw);
        // The pitch is reset so that the owner looks level while running.
        owner.method_36457(0.0F);
        titan.method_36456(yaw);
        titan.field_6283 = yaw;
        titan.method_5847(yaw);
    }

    private static void forceRunningMomentum(class_1308 titan, class_1309 target) {
        class_243 horizontal = new class_243(
                target.method_23317() - titan.method_23317(),
                0.0,
                target.method_23321() - titan.method_23321());
        // Returns early when the target is almost straight above or below, so no direction is
        // derived from a near-zero offset.
        if (horizontal.method_1027() < 1.0E-6) return;
        // Push the titan horizontally toward the target at a speed derived from its movement attribute.
        double attributeSpeed = titan.method_45325(class_5134.field_23719);
        // An attribute value of 0.3 gives 0.165, which becomes 0.24 after method_15350 with the
        // bounds 0.24 and 0.65.
        double speed = class_3532.method_15350(attributeSpeed * 0.55, 0.24, 0.65);
        class_243 direction = horizontal.method_1029();
        class_243 current = titan.method_18798();
        // Only the horizontal parts are replaced; vertical velocity is kept so jumps and falls
        // continue.
        titan.method_18800(direction.field_1352 * speed, current.field_1351,
                direction.field_1350 * speed);
        titan.field_6037 = true;
    }

    private static void tickObstacleJump(class_1308 titan, class_3222 owner, FrenzyState state) {
        // Squared horizontal movement since the last call. On the first call lastX is NaN, so the
        // comparison below is false and only field_5976 can count a stuck tick.
        double movedSqr = (titan.method_23317() - state.lastX) * (titan.method_23317() - state.lastX)
                + (titan.method_23321() - state.lastZ) * (titan.method_23321() - state.lastZ);
        // Below 0.0016 means less than 0.04 blocks of movement while forward input is held; any
        // call that moves more resets the count.
        if (titan.field_5976 || (owner.field_6250 > 0.01F && movedSqr < 0.0016)) ++state.stuckTicks;
        else state.stuckTicks = 0;
        state.lastX = titan.method_23317();
        state.lastZ = titan.method_23321();
        // Three consecutive stuck calls, no active cooldown, and method_24828 holding are all
        // needed; the 30-call cooldown stops repeated jumps against one wall.
        if (state.stuckTicks >= 3 && state.jumpCooldown <= 0 && titan.method_24828()) {
            triggerObstacleJump(titan, owner);
            state.stuckTicks = 0;
            state.jumpCooldown = 30;
        }
    }

    private static void triggerObstacleJump(class_1308 titan, class_3222 owner) {
        try {
            // Uses the titan's own public triggerJump when it exists, passing the owner as the
            // rider.
            titan.getClass().getMethod("triggerJump", class_1657.class).invoke(titan, owner);
        } catch (ReflectiveOperationException ignored) {
            // Fallback jump speed from method_17682: a value of 20 gives 0.55 + 0.3 = 0.85, then
            // bounds of 0.65 and 1.25 apply.
            double jumpVelocity = class_3532.method_15350(0.55 + titan.method_17682() * 0.015, 0.65, 1.25);
            class_243 current = titan.method_18798();
            // Keeps the larger upward speed, so a titan already rising faster is not slowed.
            titan.method_18800(current.field_1352, Math.max(current.field_1351, jumpVelocity),
                    current.field_1350);
            titan.field_6037 = true;
        }
    }

    private static void triggerAbility(class_1308 titan, class_1309 target) {
        // Picks the ability by titan type; cart always uses 1, and most other types use 1 plus a
        // draw bounded by their ability count. Types that match none of the branches do nothing.
        if ((Object) titan instanceof CartShifterTitanEntity cart) cart.triggerAbility(1);
        else if ((Object) titan instanceof OgreShifterTitanEntity ogre) ogre.triggerAbility(1 + titan.method_59922().method_43048(5));
        else if ((Object) titan instanceof TestShifterTitanEntity jaw) jaw.triggerAbility(1 + titan.method_59922().method_43048(5));
        else if ((Object) titan instanceof BeastTitanEntity beast) {
            // The beast and colossal branches pick one of four named abilities from a draw bounded
            // by 4.
            switch (titan.method_59922().method_43048(4)) {
                case 0 -> beast.triggerBeastRoarAbility();
                case 1 -> beast.triggerRockGrab();
                case 2 -> beast.triggerBigRockGrab();
                default -> beast.triggerThrow();
            }
        } else if (titan instanceof ColossalTitanEntity colossal) {
            switch (titan.method_59922().method_43048(4)) {
                case 0 -> colossal.triggerSteamAbility();
                case 1 -> colossal.triggerKickAbility();
                case 2 -> colossal.triggerArmDragAbility();
                default -> colossal.triggerInfernalHeatAbility();
            }
        } else if ((Object) titan instanceof WarhammerTitanEntity warhammer) {
            // The warhammer uses the widest range, 1 plus a draw bounded by 9.
            warhammer.triggerAbility(1 + titan.method_59922().method_43048(9));
        } else if ((Object) titan instanceof FemaleTitanEntity female) {
            female.triggerAbility(1 + titan.method_59922().method_43048(6));
        } else if (titan instanceof ArmoredTitanEntity armored) {
            armored.triggerAbility(1 + titan.method_59922().method_43048(6));
        } else if ((Object) titan instanceof AttackTitanEntity attack) {
            attack.triggerAbility(1 + titan.method_59922().method_43048(6));
        }
    }

    /**
     * Negative amounts count as zero and the result never drops below zero: current 1 minus amount
     * 3 gives 0. A missing entry starts from the maximum.
     */
    private static void spendStamina(class_3222 owner, float amount) {
        UUID ownerUuid = owner.method_5667();
        float maximum = Math.max(1.0F, ModNetworking.getMaxStaminaForPlayer(owner));
        var stamina = ModNetworkingAccessor.galdelix$getPlayerStamina();
        // The maximum is written too, so readers of the max map match the value used here.
        ModNetworkingAccessor.galdelix$getPlayerMaxStamina().put(ownerUuid, maximum);
        float current = stamina.getOrDefault(ownerUuid, maximum);
        stamina.put(ownerUuid, Math.max(0.0F, current - Math.max(0.0F, amount)));
    }

    /**
     * True only when a public isTransforming exists and returns Boolean.TRUE; a missing method or
     * a null result counts as not transforming.
     */
    private static boolean isTransforming(class_1308 titan) {
        try {
            Method method = titan.getClass().getMethod("isTransforming");
            return Boolean.TRUE.equals(method.invoke(titan));
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private static void cancelDismount(class_1308 titan) {
        try {
            titan.getClass().getMethod("setDismounting", boolean.class).invoke(titan, false);
        } catch (ReflectiveOperationException ignored) {
            // Titans without this method have no dismount state to cancel.
        }
    }

    private static void finish(class_1308 titan, class_3222 owner, boolean exhausted) {
        // Clears tags and map state first, so the hooks and tickServer ignore this titan from the
        // next call.
        clearUncontrolledState(titan);
        syncVisual(owner, false);
        // Input set by beforeMobTick is zeroed, so the owner does not keep running after control
        // returns.
        owner.field_6250 = 0.0F;
        owner.field_6212 = 0.0F;
        if (!exhausted) return;

        float maximum = Math.max(1.0F, ModNetworking.getMaxStaminaForPlayer(owner));
        // Stamina is forced to exactly zero and synced at once instead of waiting for the next
        // 10-tick send.
        ModNetworkingAccessor.galdelix$getPlayerStamina().put(owner.method_5667(), 0.0F);
        ServerPlayNetworking.send(owner, new StaminaSyncPayload(0.0F, maximum));
        owner.method_7353(class_2561.method_43470("Your Titan exhausted all of its stamina."), true);
        // Calls method_5643 with Float.MAX_VALUE, using a source from the owner's method_48923.
        titan.method_5643(owner.method_48923().method_51847(), Float.MAX_VALUE);
        GaldeLixMod.LOGGER.info("Player {} exhausted the stamina of their uncontrolled first transformation",
                owner.method_5477().getString());
    }

    private static void clearUncontrolledState(class_1308 titan) {
        // Removes owner tags the same way as begin, collecting them first so the tag set is not
        // changed during the stream.
        titan.method_5738(UNCONTROLLED_TAG);
        titan.method_5752().stream().filter(tag -> tag.startsWith(OWNER_TAG_PREFIX)).toList()
                .forEach(titan::method_5738);
        ACTIVE.remove(titan.method_5667());
    }

    private static void syncVisual(class_3222 owner, boolean active) {
        ServerPlayNetworking.send(owner, new SyncUncontrolledTransformationPacket(active));
    }

    private static final class FrenzyState {
        private final UUID ownerUuid;
        private UUID targetUuid;
        private int retargetCooldown;
        private int attackCooldown;
        /**
         * The first ability waits 50 calls, while the other cooldowns start at zero and fire at
         * once.
         */
        private int abilityCooldown = 50;
        private int jumpCooldown;
        private int stuckTicks;
        private int wanderTicks;
        private float wanderYaw;
        /**
         * NaN marks that no position has been recorded yet; see tickObstacleJump.
         */
        private double lastX = Double.NaN;
        private double lastZ = Double.NaN;

        private FrenzyState(UUID ownerUuid) {
            this.ownerUuid = ownerUuid;
        }
    }
}
