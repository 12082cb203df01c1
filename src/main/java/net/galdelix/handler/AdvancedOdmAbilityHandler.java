/*
 * Runs advanced gear techniques for players without shifter powers. use sends an ability id to a
 * starter method, which checks hooks, blades and gas, records a state in one of the static maps,
 * and sends animation or state packets. tick runs once per server tick and calls each tickX
 * method, which moves players through applyControlledVelocity, deals damage on contact or arrival,
 * and removes entries that finish, fail or lose their player. Most maps are keyed by the acting
 * player's UUID, but rescues are keyed by the pulled teammate and projectiles, marks and blindness
 * by entity UUID. clear drops one player's entries, including the projectiles and marks they own.
 */
package net.galdelix.handler;

import daot.BladeItem;
import daot.DannysAot;
import daot.network.ModNetworking;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import net.galdelix.data.NonShifterAbilityCatalog;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.data.SquadData;
import net.galdelix.network.ApprovedDashPacket;
import net.galdelix.network.EntityGlowPacket;
import net.galdelix.network.NonShifterAbilityStatePacket;
import net.galdelix.network.OdmAbilityAnimationPacket;
import net.galdelix.network.RescueLineVisualPacket;
import net.galdelix.network.TwinHookSlingshotPacket;
import net.galdelix.util.NonShifterAbilityUtil;
import net.galdelix.util.OdmGearAccess;
import net.galdelix.util.TitanUtil;

/**
 * Advanced ODM techniques for non-shifters.
 */
public final class AdvancedOdmAbilityHandler {
    /**
     * FLASH_SPEED is the length of one tick's step for a non-vertical dash. FLASH_TICKS is the
     * dash length shared by flash cut and cross cut. Every *_TICKS value is a count of server
     * ticks, compared against the tick counter passed around as now.
     */
    private static final double FLASH_SPEED = 1.15;
    private static final int FLASH_TICKS = 7;
    private static final float FLASH_DAMAGE = 9.0f;
    private static final float WEAKPOINT_DAMAGE = 14.0f;
    /**
     * Time after a first cross cut during which a second use mirrors it instead of opening a new
     * window.
     */
    private static final int CROSS_WINDOW_TICKS = 40;
    /**
     * BLIND_TICKS goes into BLINDED_TITANS, two reflective Titan fields and passenger blindness.
     * MARK_TICKS sets both the mark entry and the glow length.
     */
    private static final int BLIND_TICKS = 80;
    private static final int MARK_TICKS = 200;
    /**
     * Thrown items fly with no gravity, and this speed is reapplied each tick, so the path is a
     * straight line at constant speed.
     */
    private static final double THROW_SPEED = 2.4;
    private static final int THROW_LIFETIME = 60;
    /**
     * Compared as a squared distance, so 24 × 24 = 576.
     */
    private static final double RESCUE_RANGE = 24.0;
    /**
     * Ticks of held speed at or above MOMENTUM_SPEED needed to reach the full momentum damage
     * bonus.
     */
    private static final int MOMENTUM_BUILD_TICKS = 60;
    private static final double MOMENTUM_SPEED = 1.2;

    /**
     * Wraps the attacking player, or null when a damage source's attacker is not a server player,
     * so both applyMomentumBladeBonus overloads share one path.
     */
    public record DamageOwner(class_3222 player) { }

    /**
     * Move states keyed by the acting player's UUID. Each tick method loops over a copy of its
     * entries so it can remove entries inside the loop.
     */
    private static final Map<UUID, DashSlash> DASH_SLASHES = new HashMap<>();
    private static final Map<UUID, CurveMove> CURVES = new HashMap<>();
    private static final Map<UUID, Integer> HOVERS = new HashMap<>();
    /**
     * Keyed by the pulled teammate with the rescuer stored inside, so each teammate has at most
     * one active pull and a new rescue replaces the old one.
     */
    private static final Map<UUID, RescuePull> RESCUES = new HashMap<>();
    private static final Map<UUID, CrossWindow> CROSS_WINDOWS = new HashMap<>();
    private static final Map<UUID, MomentumState> MOMENTUM = new HashMap<>();
    /**
     * Tick at which a flash cut that hit nothing stops counting as recovering. It is read and
     * pruned by isRecovering.
     */
    private static final Map<UUID, Integer> RECOVERY_END = new HashMap<>();
    /**
     * Keyed by entity UUID, not by player. clear removes projectiles and marks by their stored
     * owner, while blindness entries expire only in tickBlindness.
     */
    private static final Map<UUID, Integer> BLINDED_TITANS = new HashMap<>();
    private static final Map<UUID, TrackedProjectile> PROJECTILES = new HashMap<>();
    private static final Map<UUID, MarkState> MARKS = new HashMap<>();

    private AdvancedOdmAbilityHandler() { }

    /**
     * forwardInput is only passed on to the fallback handler. strafeInput is used by cross cut to
     * pick its first side. An unmatched id goes to ExpandedOdmAbilityHandler.use with the same
     * arguments.
     */
    public static void use(class_3222 player, NonShifterAbilityCatalog.Ability ability, int forwardInput, int strafeInput, int now) {
        switch (ability.id()) {
            case "flash_cut" -> flashCut(player, ability, now);
            case "blindside_assault" -> blindsideAssault(player, ability, now);
            case "ascending_fang" -> ascendingFang(player, ability, now);
            case "cross_cut" -> crossCut(player, ability, strafeInput, now);
            case "eye_strike" -> eyeStrike(player, ability, now);
            case "blade_sacrifice" -> bladeSacrifice(player, ability, now);
            case "anchor_kick" -> anchorKick(player, ability, now);
            case "aerial_brake" -> aerialBrake(player, ability, now);
            case "hook_redirect" -> hookRedirect(player, ability, now);
            case "rescue_line" -> rescueLine(player, ability, now);
            case "target_flare" -> targetFlare(player, ability, now);
            case "blade_throw" -> bladeThrow(player, ability, false, now);
            case "double_throw" -> bladeThrow(player, ability, true, now);
            default -> ExpandedOdmAbilityHandler.use(player, ability, forwardInput, strafeInput, now);
        }
    }

    /**
     * Outlines loaded Titans found in a player's area for the given duration.
     */
    public static void glowNearbyTitans(class_3222 owner, double radius, int durationTicks) {
        // Holds the UUIDs of Titans already glowed, so a Titan whose several part entities fall
        // inside the box gets its glow packets once, not once per part.
        Set<UUID> found = new HashSet<>();
        // The player's bounding box is grown by radius on every axis, so the search area is a box,
        // not a sphere.
        class_238 area = owner.method_5829().method_1014(radius);
        for (class_1309 candidate : owner.method_37908().method_18467(class_1309.class, area)) {
            class_1297 titan = resolveTitan(candidate);
            if (titan != null && found.add(titan.method_5667())) {
                // Only the owner receives the packets, and nape parts are not coloured apart from
                // the rest.
                glowTitan(List.of(owner), titan, class_124.field_1061, durationTicks, false);
            }
        }
    }

    public static void tick(MinecraftServer server) {
        // now is the server's tick counter, and every endTick stored in the maps is compared
        // against it.
        int now = server.method_3780();
        tickDashSlashes(server, now);
        tickCurves(server, now);
        tickHovers(server, now);
        tickRescues(server, now);
        tickCrossWindows(server, now);
        tickProjectiles(server, now);
        tickMarks(server, now);
        tickBlindness(server, now);
        // tickMomentum runs last, so the speed it reads includes any velocity set this tick by
        // dashes, curves and hovers.
        tickMomentum(server, now);
    }

    /**
     * RESCUES is keyed by the pulled player, so this removes a pull on this player. A pull this
     * player started stays until tickRescues fails to find its owner.
     */
    public static void clear(UUID playerUuid) {
        DASH_SLASHES.remove(playerUuid);
        CURVES.remove(playerUuid);
        HOVERS.remove(playerUuid);
        RESCUES.remove(playerUuid);
        CROSS_WINDOWS.remove(playerUuid);
        MOMENTUM.remove(playerUuid);
        RECOVERY_END.remove(playerUuid);
        OdmHookSnapshotTracker.clear(playerUuid);
        // Projectiles and marks are keyed by entity UUID, so they are matched on the stored owner
        // instead.
        PROJECTILES.values().removeIf(projectile -> projectile.owner().equals(playerUuid));
        MARKS.values().removeIf(mark -> mark.owner().equals(playerUuid));
    }

    /**
     * Returns true while a recovery end tick lies in the future. An entry whose tick has passed is
     * removed here when read, so RECOVERY_END is only pruned here and in clear.
     */
    public static boolean isRecovering(class_3222 player, int now) {
        Integer end = RECOVERY_END.get(player.method_5667());
        if (end == null) {
            return false;
        }
        if (end <= now) {
            RECOVERY_END.remove(player.method_5667());
            return false;
        }
        return true;
    }

    /**
     * Scales damage by up to 30%: progress is chargeTicks / 60 clamped to 0..1, and the result is
     * damage × (1 + 0.3 × progress). Example: 30 charge ticks on a 14-damage weak-point hit gives
     * 14 × 1.15 = 16.1, and a full 60 ticks gives 18.2. A null player or zero charge returns the
     * damage unchanged.
     */
    public static float applyMomentumBladeBonus(DamageOwner damageOwner, float damage) {
        if (damageOwner.player() == null) {
            return damage;
        }
        MomentumState state = MOMENTUM.get(damageOwner.player().method_5667());
        if (state == null || state.chargeTicks <= 0) {
            return damage;
        }
        double progress = Math.clamp(state.chargeTicks / (double) MOMENTUM_BUILD_TICKS, 0.0, 1.0);
        return (float) (damage * (1.0 + progress * 0.30));
    }

    /**
     * Only an attacker that is a server player can get the bonus. Any other attacker, or none,
     * maps to a null player and unchanged damage.
     */
    public static float applyMomentumBladeBonus(class_1282 source, float damage) {
        return applyMomentumBladeBonus(new DamageOwner(source.method_5529() instanceof class_3222 player ? player : null), damage);
    }

    /**
     * Needs a loaded blade and gas. It wears one blade by 2, then queues a straight dash along the
     * full 3D look direction that tickDashSlashes moves and slashes along: 9 damage, or 14 on weak
     * points.
     */
    private static void flashCut(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        if (!hasLoadedBlade(player) || !consumeGas(player, ability.gasCost())) {
            return;
        }
        // Blade wear is taken when the dash starts, so it applies even if the dash hits nothing.
        damageOneBlade(player, 2);
        class_243 direction = player.method_5720().method_1029();
        DASH_SLASHES.put(player.method_5667(), new DashSlash(ability.id(), direction, now + FLASH_TICKS,
            FLASH_DAMAGE, false, new HashSet<>(), false));
        NonShifterAbilityHandler.start(player, ability, now, FLASH_TICKS);
        playSlash(player, 5, "spin_slash_right");
    }

    /**
     * The hooked-Titan check comes before the blade and gas checks, so no gas is spent when no
     * Titan is hooked.
     */
    private static void blindsideAssault(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        OdmHookSnapshotTracker.Snapshot snapshot = OdmHookSnapshotTracker.get(player);
        class_1297 hooked = hookedTitan(player, snapshot);
        if (hooked == null) {
            message(player, "message.galdelix.non_shifter.requires_titan_hook");
            return;
        }
        if (!hasLoadedBlade(player) || !consumeGas(player, ability.gasCost())) {
            return;
        }
        // The strike target is the hooked Titan's nape part nearest the Titan within 28 blocks,
        // else the Titan itself. tickCurves damages this entity on arrival.
        class_1309 nape = findPart(hooked, "NapeEntity", 28.0);
        class_1297 strike = nape != null ? nape : hooked;
        // forward comes from the Titan's body yaw. right is its horizontal perpendicular (−z, 0,
        // x).
        class_243 forward = horizontalFacing(hooked);
        class_243 right = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        // side is +1 when the player stands on the positive side of right, and −1 otherwise (an
        // exact 0 counts as +1), so the curve swings around the side the player is already on.
        double side = player.method_19538().method_1020(hooked.method_19538()).method_1026(right) >= 0.0 ? 1.0 : -1.0;
        // Aims 72% up the Titan's height, pulled back along its facing by max(3, 0.65 × width).
        // Example: a Titan 4 wide is offset 3.0, since 2.6 is below 3, and one 10 wide is offset
        // 6.5.
        class_243 target = hooked.method_19538().method_1031(0.0, hooked.method_17682() * 0.72, 0.0)
            .method_1019(forward.method_1021(-Math.max(3.0, hooked.method_17681() * 0.65)));
        class_243 start = player.method_19538();
        // The first Bezier control sits 40% of the way from start to target, pushed 7 blocks to
        // the chosen side and 2 up. The second sits 3 to the side and 1 above the target, so the
        // path arcs out and sweeps in behind.
        class_243 controlOne = start.method_35590(target, 0.40).method_1019(right.method_1021(side * 7.0)).method_1031(0.0, 2.0, 0.0);
        class_243 controlTwo = target.method_1019(right.method_1021(side * 3.0)).method_1031(0.0, 1.0, 0.0);
        damageOneBlade(player, 3);
        // A 15-tick curve. tickCurves cancels it if the player's hooks stop resolving to the Titan
        // that owns the strike entity.
        CURVES.put(player.method_5667(), new CurveMove(ability.id(), start, controlOne, controlTwo, target,
            strike.method_5667(), now, now + 15, WEAKPOINT_DAMAGE, CurveType.BLINDSIDE));
        NonShifterAbilityHandler.start(player, ability, now, 15);
        playSlash(player, side > 0.0 ? 3 : 4, side > 0.0 ? "odm_flip_right" : "odm_flip_left");
    }

    private static void ascendingFang(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        OdmHookSnapshotTracker.Snapshot snapshot = OdmHookSnapshotTracker.get(player);
        // Needs at least two hooks whose average anchor is 2 or more blocks above the player's
        // feet. Otherwise it sends TwinHookSlingshotPacket(28) and an aim hint without spending
        // blade or gas.
        if (snapshot == null || snapshot.count() < 2 || snapshot.averageAnchor() == null
                || snapshot.averageAnchor().field_1351 < player.method_23318() + 2.0) {
            ServerPlayNetworking.send(player, new TwinHookSlingshotPacket(28));
            message(player, "message.galdelix.non_shifter.ascending_aim");
            return;
        }
        if (!hasLoadedBlade(player) || !consumeGas(player, ability.gasCost())) {
            return;
        }
        damageOneBlade(player, 2);
        // Points toward the anchor, then keeps 45% of the horizontal part and raises the vertical
        // to max(1.15, 1.45 × y). Example: a unit (0.6, 0.8, 0) becomes (0.27, 1.16, 0), and a
        // flat (1, 0, 0) becomes (0.45, 1.15, 0).
        class_243 direction = snapshot.averageAnchor().method_1020(player.method_19538()).method_1029();
        direction = new class_243(direction.field_1352 * 0.45, Math.max(1.15, direction.field_1351 * 1.45), direction.field_1350 * 0.45);
        // vertical = true makes tickDashSlashes use this vector as is, instead of renormalising it
        // to FLASH_SPEED.
        DASH_SLASHES.put(player.method_5667(), new DashSlash(ability.id(), direction, now + 10,
            10.0f, false, new HashSet<>(), true));
        NonShifterAbilityHandler.start(player, ability, now, 10);
        playSlash(player, 6, "high_jump");
    }


    private static void crossCut(class_3222 player, NonShifterAbilityCatalog.Ability ability, int strafeInput, int now) {
        // The window is taken out first and put back if the blade or gas check fails, so a failed
        // attempt does not cancel a pending second cut.
        CrossWindow window = CROSS_WINDOWS.remove(player.method_5667());
        if (!hasLoadedBlade(player) || !consumeGas(player, ability.gasCost())) {
            if (window != null) {
                CROSS_WINDOWS.put(player.method_5667(), window);
            }
            return;
        }
        damageOneBlade(player, 2);
        class_243 look = horizontalLook(player);
        class_243 right = new class_243(-look.field_1350, 0.0, look.field_1352);
        // A second cut needs the window still open at this tick (now ≤ endTick). It mirrors the
        // first side and tilts down by 0.12, where the first tilts up by 0.12.
        boolean second = window != null && now <= window.endTick();
        // For a first cut, side is the sign of the strafe input, with no strafe taken as +1.
        // Example: strafe −1 gives a first side of −1, and a second cut within 40 ticks gives +1.
        double side = second ? -window.firstSide() : (strafeInput == 0 ? 1.0 : Math.signum(strafeInput));
        // Adds 0.48 of the sideways vector to the horizontal look, so the dash veers diagonally
        // toward the chosen side.
        class_243 direction = look.method_1019(right.method_1021(side * 0.48)).method_1031(0.0, second ? -0.12 : 0.12, 0.0).method_1029();
        DASH_SLASHES.put(player.method_5667(), new DashSlash(ability.id(), direction.method_1021(1.05), now + FLASH_TICKS,
            10.0f, false, new HashSet<>(), false));
        playSlash(player, side > 0 ? 3 : 4, side > 0 ? "swing_down_right" : "swing_down_left");
        // Only the second cut calls NonShifterAbilityHandler.start. The first opens a 40-tick
        // window and reports it in a state packet, and if the window lapses tickCrossWindows calls
        // start with zero duration.
        if (second) {
            NonShifterAbilityHandler.start(player, ability, now, FLASH_TICKS);
        } else {
            CROSS_WINDOWS.put(player.method_5667(), new CrossWindow(now + CROSS_WINDOW_TICKS, side));
            ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket(ability.id(), 0, CROSS_WINDOW_TICKS));
        }
    }

    private static void eyeStrike(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        // Finds the nearest living entity within 36 blocks whose class name ends in EyeEntity,
        // with an aim cosine of at least 0.15 (about 81°). Which Titan it belongs to is not
        // checked here.
        class_1309 eye = findAimedPart(player, "EyeEntity", 36.0, 0.15);
        if (eye == null) {
            message(player, "message.galdelix.non_shifter.no_eye");
            return;
        }
        if (!hasLoadedBlade(player) || !consumeGas(player, ability.gasCost())) {
            return;
        }
        damageOneBlade(player, 2);
        class_1297 titan = resolveTitan(eye);
        // The curve's sideways axis comes from the eye's Titan facing when the eye resolves to a
        // Titan, and otherwise from the player's horizontal look.
        class_243 forward = titan == null ? horizontalLook(player) : horizontalFacing(titan);
        class_243 right = new class_243(-forward.field_1350, 0.0, forward.field_1352);
        class_243 target = eye.method_19538().method_1031(0.0, eye.method_17682() * 0.5, 0.0);
        class_243 start = player.method_19538();
        // Offsets along the perpendicular are −3 at 45% of the way, −2 beside the eye, and +2.5 at
        // the end, so the path crosses in front of the eye. Damage lands only if the player
        // arrives within 3.2 blocks of the eye's centre.
        CURVES.put(player.method_5667(), new CurveMove(ability.id(), start,
            start.method_35590(target, 0.45).method_1019(right.method_1021(-3.0)),
            target.method_1019(right.method_1021(-2.0)),
            target.method_1019(right.method_1021(2.5)), eye.method_5667(), now, now + 12,
            10.0f, CurveType.EYE));
        NonShifterAbilityHandler.start(player, ability, now, 12);
        playSlash(player, 3, "spin_slash_left");
    }

    private static void bladeSacrifice(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        // Both hands must hold loaded blades before any target search. The target is the nearest
        // damageable living entity within 10 blocks with an aim cosine of at least 0.45.
        if (loadedBladeCount(player) < 2) {
            message(player, "message.galdelix.non_shifter.requires_two_blades");
            return;
        }
        class_1309 target = findAimedLiving(player, 10.0, 0.45);
        if (target == null || !canDamage(player, target)) {
            message(player, "message.galdelix.non_shifter.no_target");
            return;
        }
        // Damage is 34 on an eye or nape and 28 otherwise, with the momentum bonus applied once.
        // 75% lands as a player attack, and the other 25% goes through a second source only if the
        // target survived. Example: 28 with no charge deals 21, then 7.
        float damage = isWeakPoint(target) ? 34.0f : 28.0f;
        damage = applyMomentumBladeBonus(player.method_48923().method_48802(player), damage);
        target.method_5643(player.method_48923().method_48802(player), damage * 0.75f);
        if (target.method_5805()) {
            target.method_5643(player.method_48923().method_48830(), damage * 0.25f);
        }
        // right is the cross product with up. When the throw points nearly straight up or down the
        // product is near zero, so +x is used instead.
        class_243 targetDirection = target.method_5829().method_1005().method_1020(player.method_33571()).method_1029();
        class_243 right = targetDirection.method_1036(new class_243(0.0, 1.0, 0.0));
        if (right.method_1027() < 1.0E-5) {
            right = new class_243(1.0, 0.0, 0.0);
        } else {
            right = right.method_1029();
        }
        // Throws two complete blade items 0.035 to either side. SACRIFICE projectiles only make
        // particles when they hit, so the damage dealt above is the real hit.
        for (int index = 0; index < 2; index++) {
            double spread = index == 0 ? -0.035 : 0.035;
            class_243 direction = targetDirection.method_1019(right.method_1021(spread)).method_1029();
            class_1799 completeGrip = new class_1799(DannysAot.BLADE);
            BladeItem.reloadBlade(completeGrip);
            class_1542 projectile = spawnProjectileItem(player, completeGrip, direction, THROW_SPEED);
            PROJECTILES.put(projectile.method_5667(), new TrackedProjectile(projectile.method_5667(),
                player.method_5667(), ProjectileType.SACRIFICE, now + THROW_LIFETIME, true, new HashSet<>(), false,
                projectile.method_19538(), projectile.method_18798()));
        }
        // Both hands' blades are ejected after the throw.
        BladeItem.ejectBlade(player.method_6047(), player, class_1268.field_5808);
        BladeItem.ejectBlade(player.method_6079(), player, class_1268.field_5810);
        NonShifterAbilityHandler.start(player, ability, now, 6);
        OdmAbilityAnimationPacket.send(player, "blade_throw");
        player.method_23667(class_1268.field_5808, true);
        player.method_23667(class_1268.field_5810, true);
        class_3218 level = player.method_51469();
        level.method_14199(class_2398.field_11205, player.method_23317(), player.method_23318() + 1.0,
            player.method_23321(), 26, 0.5, 0.7, 0.5, 0.20);
        level.method_8396(null, player.method_24515(), class_3417.field_15075, class_3419.field_15248, 1.5f, 0.65f);
    }

    private static void anchorKick(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        // The push-off direction comes from findAnchorNormal. This ability never calls consumeGas.
        class_243 normal = findAnchorNormal(player);
        if (normal == null) {
            message(player, "message.galdelix.non_shifter.no_anchor");
            return;
        }
        // Power is 2.7 while pressed against a wall horizontally, else 1.8, plus 0.55 upward. The
        // impulse is added to the current velocity. Example: normal (1, 0, 0) with no wall gives
        // (1.8, 0.55, 0). Without gear the velocity still changes but no packet is sent.
        double power = player.field_5976 ? 2.7 : 1.8;
        class_243 impulse = normal.method_1029().method_1021(power).method_1031(0.0, 0.55, 0.0);
        applyImpulse(player, findGear(player), impulse, true);
        OdmAbilityAnimationPacket.send(player, "odm_backflip");
        NonShifterAbilityHandler.start(player, ability, now, 4);
        player.method_51469().method_14199(class_2398.field_11204, player.method_23317(), player.method_23318() + 0.4,
            player.method_23321(), 12, 0.35, 0.35, 0.35, 0.08);
    }

    private static void aerialBrake(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        // Needs the player off the ground with squared speed at least 0.08, which is about 0.28
        // blocks per tick.
        if (player.method_24828() || player.method_18798().method_1027() < 0.08) {
            message(player, "message.galdelix.non_shifter.requires_airborne");
            return;
        }
        if (!consumeGas(player, ability.gasCost())) {
            return;
        }
        Gear gear = findGear(player);
        // Cuts velocity to 10% at once, then a 12-tick hover in tickHovers keeps it low.
        class_243 desired = player.method_18798().method_1021(0.10);
        applyControlledVelocity(player, gear, desired);
        OdmAbilityAnimationPacket.send(player, "odm_backflip");
        HOVERS.put(player.method_5667(), now + 12);
        NonShifterAbilityHandler.start(player, ability, now, 12);
        player.method_51469().method_14199(class_2398.field_11204, player.method_23317(), player.method_23318() + 0.6,
            player.method_23321(), 18, 0.55, 0.35, 0.55, 0.06);
    }

    private static void hookRedirect(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        OdmHookSnapshotTracker.Snapshot snapshot = OdmHookSnapshotTracker.get(player);
        if (snapshot == null || snapshot.averageAnchor() == null) {
            message(player, "message.galdelix.non_shifter.requires_hook");
            return;
        }
        if (!consumeGas(player, ability.gasCost())) {
            return;
        }
        class_243 anchor = snapshot.averageAnchor();
        // The tangent is the horizontal perpendicular of the anchor-to-player line. v − 2(v·t)t
        // flips motion along it and keeps the radial and vertical parts, which reverses the swing
        // around the anchor. Example: t = (0, 0, 1) and v = (0.2, −0.1, 1.0) give (0.2, −0.1,
        // −1.0).
        class_243 radial = player.method_19538().method_1020(anchor);
        class_243 horizontalRadial = new class_243(radial.field_1352, 0.0, radial.field_1350);
        // When the player is nearly straight above or below the anchor (horizontal distance under
        // 0.1) there is no tangent, so the player is not moved.
        if (horizontalRadial.method_1027() < 0.01) {
            return;
        }
        class_243 tangent = new class_243(-horizontalRadial.field_1350, 0.0, horizontalRadial.field_1352).method_1029();
        class_243 velocity = player.method_18798();
        double tangentSpeed = velocity.method_1026(tangent);
        class_243 redirected = velocity.method_1020(tangent.method_1021(2.0 * tangentSpeed));
        // If the box moved by 70% of the new velocity would collide, the velocity is scaled to 45%
        // and lifted by 0.35.
        if (!player.method_37908().method_8587(player,
                player.method_5829().method_997(redirected.method_1021(0.7)))) {
            redirected = redirected.method_1021(0.45).method_1031(0.0, 0.35, 0.0);
        }
        applyControlledVelocity(player, findGear(player), redirected);
        // The sign of the old tangential speed picks the flip animation's side.
        OdmAbilityAnimationPacket.send(player, tangentSpeed >= 0.0 ? "odm_flip_left" : "odm_flip_right");
        NonShifterAbilityHandler.start(player, ability, now, 3);
    }

    private static void rescueLine(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        class_3222 target = findAimedTeammate(player);
        if (target == null) {
            message(player, "message.galdelix.non_shifter.no_teammate");
            return;
        }
        if (!consumeGas(player, ability.gasCost())) {
            return;
        }
        // The teammate is released from a grab before the pull starts.
        GrabEscapeHandler.tryRescueRelease(target);
        // The pull point lies 2.5 blocks behind the rescuer horizontally and 0.8 up. It is stored,
        // but tickRescues recomputes it each tick from the rescuer's live position.
        class_243 safe = player.method_19538().method_1020(horizontalLook(player).method_1021(2.5))
            .method_1031(0.0, 0.8, 0.0);
        RESCUES.put(target.method_5667(), new RescuePull(player.method_5667(), safe, now + 14));
        RescueLineVisualPacket visual = new RescueLineVisualPacket(player.method_5667(), target.method_5667(), 14);
        // The line visual goes to the rescuer, the target, and any other player in that world
        // within 96 blocks of the rescuer (squared distance ≤ 9216).
        for (class_3222 recipient : player.method_51469().method_18456()) {
            if (recipient == player || recipient == target || recipient.method_5858(player) <= 96.0 * 96.0) {
                ServerPlayNetworking.send(recipient, visual);
            }
        }
        NonShifterAbilityHandler.start(player, ability, now, 14);
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15187,
            class_3419.field_15248, 0.8f, 1.6f);
    }

    private static void targetFlare(class_3222 player, NonShifterAbilityCatalog.Ability ability, int now) {
        class_1799 visual = new class_1799(class_1802.field_8450);
        // Needs no blade or gas. The flare flies at 1.7 along the look, lives 70 ticks, and marks
        // a Titan in tickProjectiles when it hits.
        class_1542 projectile = spawnProjectileItem(player, visual, player.method_5720(), 1.7);
        PROJECTILES.put(projectile.method_5667(), new TrackedProjectile(projectile.method_5667(),
            player.method_5667(), ProjectileType.FLARE, now + 70, false, new HashSet<>(), false,
            projectile.method_19538(), projectile.method_18798()));
        NonShifterAbilityHandler.start(player, ability, now, 2);
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14702,
            class_3419.field_15248, 0.8f, 1.25f);
    }

    private static void bladeThrow(class_3222 player, NonShifterAbilityCatalog.Ability ability, boolean doubled, int now) {
        int required = doubled ? 2 : 1;
        // A single throw needs one loaded blade and a double throw needs two. A double throw
        // spreads its blades 0.055 to either side of the look.
        if (loadedBladeCount(player) < required) {
            message(player, doubled
                    ? "message.galdelix.non_shifter.requires_two_blades"
                    : "message.galdelix.non_shifter.requires_blade");
            return;
        }
        class_243 look = player.method_5720().method_1029();
        class_243 right = look.method_1036(new class_243(0.0, 1.0, 0.0)).method_1029();
        int count = doubled ? 2 : 1;
        for (int index = 0; index < count; index++) {
            double spread = doubled ? (index == 0 ? -0.055 : 0.055) : 0.0;
            class_243 direction = look.method_1019(right.method_1021(spread)).method_1029();
            // Thrown blades show a blade component stack, not the reloaded full blade that blade
            // sacrifice throws.
            class_1799 visual = new class_1799(DannysAot.BLADE_COMPONENT);
            class_1542 projectile = spawnProjectileItem(player, visual, direction, THROW_SPEED);
            PROJECTILES.put(projectile.method_5667(), new TrackedProjectile(projectile.method_5667(),
                player.method_5667(), ProjectileType.BLADE, now + THROW_LIFETIME, doubled,
                new HashSet<>(), false, projectile.method_19538(), projectile.method_18798()));
        }
        // A double throw empties both hands. A single throw ejects the main hand when loaded, else
        // the off hand.
        if (doubled) {
            BladeItem.ejectBlade(player.method_6047(), player, class_1268.field_5808);
            BladeItem.ejectBlade(player.method_6079(), player, class_1268.field_5810);
        } else if (BladeItem.getBladeState(player.method_6047()) != BladeItem.BladeState.EMPTY) {
            BladeItem.ejectBlade(player.method_6047(), player, class_1268.field_5808);
        } else {
            BladeItem.ejectBlade(player.method_6079(), player, class_1268.field_5810);
        }
        NonShifterAbilityHandler.start(player, ability, now, 2);
        OdmAbilityAnimationPacket.send(player, "blade_throw");
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15248, 0.9f, doubled ? 1.20f : 1.45f);
    }

    /**
     * Ends the dash and clears the client's active state when the player is offline, dead, or no
     * longer allowed to use these abilities.
     */
    private static void tickDashSlashes(MinecraftServer server, int now) {
        for (Map.Entry<UUID, DashSlash> entry : List.copyOf(DASH_SLASHES.entrySet())) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            DashSlash state = entry.getValue();
            if (player == null || !player.method_5805() || !NonShifterAbilityUtil.canUse(player)) {
                finishActive(player, state.abilityId());
                DASH_SLASHES.remove(entry.getKey());
                continue;
            }
            // Each tick sweeps one step of movement starting from the player's mid-body.
            class_243 start = player.method_19538().method_1031(0.0, player.method_17682() * 0.5, 0.0);
            class_243 desired = state.vertical() ? state.direction() : state.direction().method_1029().method_1021(FLASH_SPEED);
            class_243 end = start.method_1019(desired);
            // When a block lies in the step, the player is stopped dead and the dash ends without
            // slashing that step.
            if (hitsSolid(player, start, end)) {
                player.method_18799(class_243.field_1353);
                player.field_6037 = true;
                finishDash(player, state, now);
                DASH_SLASHES.remove(entry.getKey());
                continue;
            }
            // hits persists across ticks, so each target is hit at most once per dash.
            slashSegment(player, start, end, state.damage(), state.eyeOnly(), state.hits());
            applyControlledVelocity(player, findGear(player), desired);
            // The step at endTick still moves and slashes before the dash ends.
            if (now >= state.endTick()) {
                finishDash(player, state, now);
                DASH_SLASHES.remove(entry.getKey());
            }
        }
    }

    /**
     * A flash cut that hit nothing leaves the player slowed to 15% of their velocity and
     * recovering for 8 ticks. Other dashes only clear the client's active state.
     */
    private static void finishDash(class_3222 player, DashSlash state, int now) {
        finishActive(player, state.abilityId());
        if ("flash_cut".equals(state.abilityId()) && state.hits().isEmpty()) {
            RECOVERY_END.put(player.method_5667(), now + 8);
            player.method_18799(player.method_18798().method_1021(0.15));
            player.field_6037 = true;
        }
    }

    private static void tickCurves(MinecraftServer server, int now) {
        for (Map.Entry<UUID, CurveMove> entry : List.copyOf(CURVES.entrySet())) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            CurveMove state = entry.getValue();
            // The strike entity is looked up only in the player's current world, so a change of
            // world ends the curve.
            class_1297 strike = player == null ? null : player.method_51469().method_14190(state.strikeTarget());
            if (player == null || !player.method_5805() || strike == null || !strike.method_5805() || !NonShifterAbilityUtil.canUse(player)) {
                finishActive(player, state.abilityId());
                CURVES.remove(entry.getKey());
                continue;
            }
            // A blindside curve ends as soon as the player's hooks no longer resolve to the Titan
            // that owns the strike target.
            if (state.type() == CurveType.BLINDSIDE) {
                OdmHookSnapshotTracker.Snapshot snapshot = OdmHookSnapshotTracker.get(player);
                if (hookedTitan(player, snapshot) != resolveTitan(strike)) {
                    finishActive(player, state.abilityId());
                    CURVES.remove(entry.getKey());
                    continue;
                }
            }
            // t = (now − startTick + 1) / (endTick − startTick), clamped to 0..1. Example: on a
            // 15-tick curve, a call at startTick gives 1/15 and one at startTick + 14 gives 1.0.
            // The velocity aims at that curve point, capped at 3.5 per tick.
            double t = Math.clamp((double) (now - state.startTick() + 1)
                / (state.endTick() - state.startTick()), 0.0, 1.0);
            class_243 desiredPosition = cubic(state.start(), state.controlOne(), state.controlTwo(), state.end(), t);
            class_243 velocity = desiredPosition.method_1020(player.method_19538());
            if (velocity.method_1033() > 3.5) {
                velocity = velocity.method_1029().method_1021(3.5);
            }
            // A block between the current position and the curve point ends the move with no
            // damage.
            if (hitsSolid(player, player.method_19538(), desiredPosition)) {
                finishActive(player, state.abilityId());
                CURVES.remove(entry.getKey());
                continue;
            }
            applyControlledVelocity(player, findGear(player), velocity);
            // Arrival is either the end tick or coming within 1.6 of the end point. Damage lands
            // only if the strike target is living, damageable, and within 3.2 of the player;
            // otherwise the move just ends.
            if (now >= state.endTick() || player.method_19538().method_1022(state.end()) < 1.6) {
                if (strike instanceof class_1309 living && canDamage(player, living)
                        && player.method_19538().method_1022(living.method_5829().method_1005()) < 3.2) {
                    float damage = applyMomentumBladeBonus(player.method_48923().method_48802(player), state.damage());
                    living.method_5643(player.method_48923().method_48802(player), damage);
                    if (state.type() == CurveType.EYE && isEye(living)) {
                        blindTitan(resolveTitan(living), now);
                    }
                    player.method_51469().method_14199(class_2398.field_11227, living.method_23317(),
                        living.method_23318() + living.method_17682() * 0.5, living.method_23321(),
                        8, 0.4, 0.4, 0.4, 0.04);
                }
                finishActive(player, state.abilityId());
                CURVES.remove(entry.getKey());
            }
        }
    }

    /**
     * Each hover tick keeps 65% of horizontal velocity and sets vertical velocity to −0.015, a
     * slow sink. Example: a horizontal speed of 0.5 becomes 0.325, then 0.211. The hover ends on
     * landing, death, or its end tick.
     */
    private static void tickHovers(MinecraftServer server, int now) {
        for (Map.Entry<UUID, Integer> entry : List.copyOf(HOVERS.entrySet())) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player == null || !player.method_5805() || player.method_24828() || now >= entry.getValue()) {
                HOVERS.remove(entry.getKey());
                finishActive(player, "aerial_brake");
                continue;
            }
            class_243 velocity = player.method_18798();
            applyControlledVelocity(player, findGear(player),
                new class_243(velocity.field_1352 * 0.65, -0.015, velocity.field_1350 * 0.65));
        }
    }

    /**
     * Both players must be online and in the same world, and the target alive, or the pull ends.
     */
    private static void tickRescues(MinecraftServer server, int now) {
        for (Map.Entry<UUID, RescuePull> entry : List.copyOf(RESCUES.entrySet())) {
            class_3222 target = server.method_3760().method_14602(entry.getKey());
            class_3222 owner = server.method_3760().method_14602(entry.getValue().owner());
            if (target == null || owner == null || !target.method_5805() || now >= entry.getValue().endTick()
                    || target.method_37908() != owner.method_37908()) {
                RESCUES.remove(entry.getKey());
                continue;
            }
            class_243 liveSafe = owner.method_19538().method_1020(horizontalLook(owner).method_1021(2.5))
                .method_1031(0.0, 0.8, 0.0);
            // The pull velocity is 28% of the offset to the pull point, capped at 2.3. Example: 5
            // blocks away gives 1.4, and 10 blocks gives 2.8, capped to 2.3. Velocity is
            // overwritten, not added.
            class_243 desired = liveSafe.method_1020(target.method_19538()).method_1021(0.28);
            if (desired.method_1033() > 2.3) {
                desired = desired.method_1029().method_1021(2.3);
            }
            target.method_18799(desired);
            target.field_6037 = true;
        }
    }

    /**
     * A window expires only once now > endTick, since a second cut is still accepted at now ==
     * endTick. On expiry it calls start with zero duration if the player is online and cross_cut
     * is in the catalog.
     */
    private static void tickCrossWindows(MinecraftServer server, int now) {
        for (Map.Entry<UUID, CrossWindow> entry : List.copyOf(CROSS_WINDOWS.entrySet())) {
            if (now <= entry.getValue().endTick()) {
                continue;
            }
            CROSS_WINDOWS.remove(entry.getKey());
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            NonShifterAbilityCatalog.find("cross_cut").ifPresent(ability -> {
                if (player != null) {
                    NonShifterAbilityHandler.start(player, ability, now, 0);
                }
            });
        }
    }

    private static void tickProjectiles(MinecraftServer server, int now) {
        for (Map.Entry<UUID, TrackedProjectile> entry : List.copyOf(PROJECTILES.entrySet())) {
            TrackedProjectile state = entry.getValue();
            class_3222 owner = server.method_3760().method_14602(state.owner());
            class_1297 raw = findEntity(server, state.entity());
            // Discards the item and drops the entry when the entity is gone or not an item, the
            // thrower is offline, or the lifetime has passed.
            if (!(raw instanceof class_1542 item) || owner == null || now >= state.endTick()) {
                if (raw != null) {
                    raw.method_31472();
                }
                PROJECTILES.remove(entry.getKey());
                continue;
            }
            // A stuck item is held in place by zeroed velocity until its endTick.
            if (state.stuck()) {
                item.method_18799(class_243.field_1353);
                continue;
            }
            // Progress is measured from the last recorded position. If the item has not moved,
            // only its velocity is restored and the checks wait for the next tick.
            class_243 start = state.lastPosition();
            class_243 end = item.method_19538();
            if (start.method_1025(end) < 1.0E-6) {
                item.method_18799(state.velocity());
                continue;
            }
            // Entities are tested before blocks, so an entity in front of a wall within the same
            // step takes the hit.
            class_1297 hit = findSegmentEntity(owner, item, start, end);
            if (hit != null) {
                // A flare marks the Titan of the hit entity, or the nearest Titan within 5 blocks
                // of it. The flare is removed whether or not a Titan was found.
                if (state.type() == ProjectileType.FLARE) {
                    class_1297 titan = resolveTitan(hit);
                    if (titan == null) {
                        titan = findTitanNear(hit, 5.0);
                    }
                    if (titan != null) {
                        markTarget(owner, titan, now);
                    }
                    item.method_31472();
                    PROJECTILES.remove(entry.getKey());
                } else {
                    hitBladeProjectile(owner, hit, state, item, now);
                }
                continue;
            }
            // A thrown blade that hits a block sticks for 40 ticks. Flares and sacrifice blades
            // are discarded instead.
            if (hitsSolid(item, start, end)) {
                if (state.type() == ProjectileType.BLADE) {
                    state.setStuck(true);
                    item.method_5875(true);
                    item.method_18799(class_243.field_1353);
                    state.setEndTick(now + 40);
                } else {
                    item.method_31472();
                    PROJECTILES.remove(entry.getKey());
                }
                continue;
            }
            // Records this position and reapplies the launch velocity, which keeps flight straight
            // and at constant speed.
            state.setLastPosition(end);
            item.method_18799(state.velocity());
            if (state.type() == ProjectileType.FLARE) {
                owner.method_51469().method_14199(class_2398.field_11240, item.method_23317(), item.method_23318(),
                    item.method_23321(), 2, 0.05, 0.05, 0.05, 0.01);
                owner.method_51469().method_14199(class_2398.field_11251, item.method_23317(), item.method_23318(),
                    item.method_23321(), 1, 0.03, 0.03, 0.03, 0.01);
            }
        }
    }

    private static void hitBladeProjectile(class_3222 owner, class_1297 hit, TrackedProjectile state, class_1542 item, int now) {
        // A non-living or undamageable hit bounces the item back at −20% velocity and marks it
        // stuck for 25 ticks. The next tick's stuck branch then zeroes that velocity.
        if (!(hit instanceof class_1309 living) || !canDamage(owner, living)) {
            item.method_18799(item.method_18798().method_1021(-0.20));
            state.setStuck(true);
            state.setEndTick(now + 25);
            return;
        }
        // A BLADE projectile deals nothing to nape or limb parts or to any Titan-owned entity
        // other than an eye, and sticks instead. Sacrifice blades skip this check.
        if (state.type() == ProjectileType.BLADE
                && (isNapeOrLimb(living) || resolveTitan(living) != null && !isEye(living))) {
            item.method_18799(item.method_18798().method_1021(-0.20));
            state.setStuck(true);
            state.setEndTick(now + 25);
            return;
        }
        boolean damaged;
        // A sacrifice blade only spawns particles. Its damage was dealt when it was thrown.
        if (state.type() == ProjectileType.SACRIFICE) {
            damaged = false;
            owner.method_51469().method_14199(class_2398.field_29644, item.method_23317(), item.method_23318(),
                item.method_23321(), 12, 0.35, 0.35, 0.35, 0.12);
        } else {
            // 7 per blade for a double throw and 8 for a single. damaged records whether the hit
            // registered.
            float damage = state.doubled() ? 7.0f : 8.0f;
            damaged = living.method_5643(owner.method_48923().method_48802(owner), damage);
        }
        if (damaged) {
            owner.method_51469().method_14199(class_2398.field_11205, item.method_23317(), item.method_23318(),
                item.method_23321(), 10, 0.2, 0.2, 0.2, 0.08);
            owner.method_51469().method_8396(null, living.method_24515(), class_3417.field_14840,
                class_3419.field_15248, 0.9f, 1.15f);
        }
        // An eye blinds its Titan only when the damage registered.
        if (damaged && isEye(living)) {
            blindTitan(resolveTitan(living), now);
        }
        // Pins the item at 55% of the target's height, set once so it does not follow the target,
        // and keeps it for 40 ticks.
        item.method_5875(true);
        item.method_18799(class_243.field_1353);
        item.method_5814(living.method_23317(), living.method_23318() + living.method_17682() * 0.55, living.method_23321());
        state.setStuck(true);
        state.setEndTick(now + 40);
    }

    /**
     * Drops a mark whose target is unloaded, dead or expired. The glow runs on its own timer and
     * is not touched here.
     */
    private static void tickMarks(MinecraftServer server, int now) {
        for (Map.Entry<UUID, MarkState> entry : List.copyOf(MARKS.entrySet())) {
            class_1297 target = findEntity(server, entry.getKey());
            if (target == null || !target.method_5805() || now >= entry.getValue().endTick()) {
                MARKS.remove(entry.getKey());
            }
        }
    }

    /**
     * While a Titan is blind, its target and path are cleared every tick, so a mob cannot pick a
     * new target until blindness ends.
     */
    private static void tickBlindness(MinecraftServer server, int now) {
        for (Map.Entry<UUID, Integer> entry : List.copyOf(BLINDED_TITANS.entrySet())) {
            class_1297 target = findEntity(server, entry.getKey());
            if (target == null || !target.method_5805() || now >= entry.getValue()) {
                BLINDED_TITANS.remove(entry.getKey());
                continue;
            }
            if (target instanceof class_1308 mob) {
                mob.method_5980(null);
                mob.method_5942().method_6340();
            }
        }
    }

    private static void tickMomentum(MinecraftServer server, int now) {
        for (class_3222 player : server.method_3760().method_14571()) {
            // The ability must be both unlocked and in the loadout. Losing either, or dying, drops
            // the state, and the client's maxed display is cleared if it was shown.
            if (!hasAssigned(player, "momentum_mastery") || !NonShifterAbilityUtil.canUse(player) || !player.method_5805()) {
                MomentumState removed = MOMENTUM.remove(player.method_5667());
                if (removed != null && removed.maxShown) {
                    finishActive(player, "momentum_mastery");
                }
                continue;
            }
            MomentumState state = MOMENTUM.computeIfAbsent(player.method_5667(), ignored -> new MomentumState());
            double speed = player.method_18798().method_1033();
            // While any hook snapshot exists the grace is reset to 20, and without one it counts
            // down. Charge can only build within 20 ticks of the last hook.
            if (OdmHookSnapshotTracker.get(player) != null) {
                state.odmGraceTicks = 20;
            } else if (state.odmGraceTicks > 0) {
                state.odmGraceTicks--;
            }
            // A collision is a wall or floor contact flag, or a sharp drop where the previous
            // speed exceeded 1.2 and the new one is under 35% of it. Example: going from 2.0 to
            // anything below 0.7 counts.
            boolean collision = player.field_5976 || player.field_5992
                || state.previousSpeed > MOMENTUM_SPEED && speed < state.previousSpeed * 0.35;
            boolean maintained = !player.method_24828() && !collision && speed >= MOMENTUM_SPEED && state.odmGraceTicks > 0;
            if (maintained) {
                // Charge rises by one per maintained tick and is capped at 60.
                state.chargeTicks = Math.min(MOMENTUM_BUILD_TICKS, state.chargeTicks + 1);
                if (state.chargeTicks == MOMENTUM_BUILD_TICKS) {
                    // The maxed state is sent when first reached and then every 20 ticks, with a
                    // 40-tick duration, so it is refreshed before it lapses. Particles appear
                    // every 8 ticks.
                    if (!state.maxShown || now % 20 == 0) {
                        state.maxShown = true;
                        ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket("momentum_mastery", -1,
                            40));
                    }
                    if (now % 8 == 0) {
                        player.method_51469().method_14199(class_2398.field_11205, player.method_23317(),
                            player.method_23318() + 0.9, player.method_23321(), 4, 0.25, 0.40, 0.25, 0.02);
                    }
                }
            } else {
                // Any unmaintained tick resets the charge to zero at once.
                state.chargeTicks = 0;
                if (state.maxShown) {
                    state.maxShown = false;
                    finishActive(player, "momentum_mastery");
                }
            }
            state.previousSpeed = speed;
        }
    }

    private static void slashSegment(class_3222 player, class_243 start, class_243 end, float baseDamage,
            boolean eyeOnly, Set<UUID> hits) {
        // Searches the segment's box grown by 1.15 on every axis.
        class_238 area = new class_238(start, end).method_1014(1.15);
        for (class_1309 target : player.method_37908().method_18467(class_1309.class, area)) {
            class_1297 titan = resolveTitan(target);
            // Hits are keyed by the owning Titan's UUID when there is one, so several parts of one
            // Titan count as a single hit per dash.
            UUID hitKey = titan == null ? target.method_5667() : titan.method_5667();
            if (!target.method_5805() || target == player || hits.contains(hitKey) || !canDamage(player, target)) {
                continue;
            }
            if (eyeOnly && !isEye(target)) {
                continue;
            }
            hits.add(hitKey);
            // Eyes and napes take WEAKPOINT_DAMAGE instead of the base damage, and both then get
            // the momentum bonus.
            float damage = isWeakPoint(target) ? WEAKPOINT_DAMAGE : baseDamage;
            damage = applyMomentumBladeBonus(player.method_48923().method_48802(player), damage);
            target.method_5643(player.method_48923().method_48802(player), damage);
            if (isEye(target)) {
                blindTitan(resolveTitan(target), player.method_5682().method_3780());
            }
        }
        player.method_51469().method_14199(class_2398.field_11227, end.field_1352, end.field_1351, end.field_1350,
            2, 0.25, 0.25, 0.25, 0.02);
    }

    /**
     * Sets or refreshes the blind end tick and writes the same length into the Titan's
     * blindnessTicks and eyeHurtTicks fields, where they exist as ints.
     */
    private static void blindTitan(class_1297 titan, int now) {
        if (titan == null || !titan.method_5805()) {
            return;
        }
        BLINDED_TITANS.put(titan.method_5667(), now + BLIND_TICKS);
        setPrivateInt(titan, "blindnessTicks", BLIND_TICKS);
        setPrivateInt(titan, "eyeHurtTicks", BLIND_TICKS);
        // Only passengers that already have blindness get a fresh 80-tick copy, with no particles
        // and with an icon. Other passengers are left alone.
        for (class_1297 passenger : titan.method_5685()) {
            if (passenger instanceof class_1309 living && living.method_6059(class_1294.field_5919)) {
                living.method_6016(class_1294.field_5919);
                living.method_6092(new class_1293(class_1294.field_5919, BLIND_TICKS, 0, false, false, true));
            }
        }
        if (titan instanceof class_1308 mob) {
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }
    }

    /**
     * Walks from the runtime class up through its superclasses and stops at the first class
     * declaring fieldName. It writes only when that field is an int, and does nothing when the
     * field is missing or access fails.
     */
    private static void setPrivateInt(class_1297 target, String fieldName, int value) {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                if (field.getType() == int.class) {
                    field.setAccessible(true);
                    field.setInt(target, value);
                }
                return;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (IllegalAccessException ignored) {
                return;
            }
        }
    }

    private static void markTarget(class_3222 owner, class_1297 titan, int now) {
        class_1309 nape = findPart(titan, "NapeEntity", 36.0);
        // Keyed by Titan UUID, so a new flare on a marked Titan replaces the old mark, and its
        // owner, with a fresh 200-tick timer.
        MARKS.put(titan.method_5667(), new MarkState(owner.method_5667(), titan.method_5667(),
            nape == null ? null : nape.method_5667(), now + MARK_TICKS));
        List<class_3222> recipients = new ArrayList<>();
        // Recipients are the owner and every online teammate on the server. glowTitan then skips
        // any in another world.
        for (class_3222 recipient : owner.method_5682().method_3760().method_14571()) {
            if (recipient == owner || sameTeam(owner, recipient)) {
                recipients.add(recipient);
            }
        }
        glowTitan(recipients, titan, class_124.field_1065, MARK_TICKS, true);
        owner.method_51469().method_14199(class_2398.field_11248, titan.method_23317(),
            titan.method_23318() + titan.method_17682(), titan.method_23321(), 28, 0.8, 1.2, 0.8, 0.14);
    }

    private static void glowTitan(List<class_3222> recipients, class_1297 titan, class_124 color,
            int durationTicks, boolean highlightNape) {
        if (titan == null || !titan.method_5805() || durationTicks <= 0) {
            return;
        }
        // Collects the Titan, its passengers, and any live entity within 36 blocks that resolves
        // to it. The set removes duplicates.
        Set<class_1297> glowTargets = new HashSet<>();
        glowTargets.add(titan);
        glowTargets.addAll(titan.method_5685());
        for (class_1297 candidate : titan.method_37908().method_8333(
                titan,
                titan.method_5829().method_1014(36.0),
                nearby -> nearby.method_5805() && resolveTitan(nearby) == titan)) {
            glowTargets.add(candidate);
        }
        for (class_1297 target : glowTargets) {
            if (target instanceof class_1309 living) {
                // Living targets also get a server-side glowing effect for the same duration, with
                // no particles and no icon.
                living.method_6092(new class_1293(class_1294.field_5912, durationTicks, 0, false, false, false));
            }
            // When highlightNape is set, parts whose class name ends in NapeEntity are sent in
            // field_1061 instead of the mark colour.
            class_124 targetColor = highlightNape && target.getClass().getSimpleName().endsWith("NapeEntity")
                ? class_124.field_1061 : color;
            for (class_3222 recipient : recipients) {
                if (recipient.method_37908() == target.method_37908()) {
                    ServerPlayNetworking.send(recipient,
                        EntityGlowPacket.create(target.method_5667(), targetColor, durationTicks));
                }
            }
        }
    }

    /**
     * A Titan within 2.5 blocks takes priority: the normal points from its box centre to the
     * player's mid-body.
     */
    private static class_243 findAnchorNormal(class_3222 player) {
        class_243 center = player.method_19538().method_1031(0.0, player.method_17682() * 0.5, 0.0);
        class_1297 nearestTitan = player.method_37908()
            .method_8390(class_1309.class, player.method_5829().method_1014(2.5), TitanUtil::isTitan)
            .stream().min(Comparator.comparingDouble(player::method_5858)).orElse(null);
        if (nearestTitan != null) {
            return center.method_1020(nearestTitan.method_5829().method_1005()).method_1029();
        }
        class_243[] directions = {
            new class_243(1, 0, 0), new class_243(-1, 0, 0),
            new class_243(0, 1, 0), new class_243(0, -1, 0),
            new class_243(0, 0, 1), new class_243(0, 0, -1)
        };
        // Otherwise it casts 2.2 blocks along +x, −x, +y, −y, +z and −z in that order. The first
        // block hit gives the normal from the hit point back to the player's centre, and no hit
        // returns null.
        for (class_243 direction : directions) {
            class_239 hit = player.method_37908().method_17742(new class_3959(center,
                center.method_1019(direction.method_1021(2.2)), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, player));
            if (hit.method_17783() == class_239.class_240.field_1332) {
                return center.method_1020(hit.method_17784()).method_1029();
            }
        }
        return null;
    }

    /**
     * Checks the left hook, then the right. A negative entity id means the hook is not attached to
     * an entity, and the first hook that resolves to a Titan wins.
     */
    private static class_1297 hookedTitan(class_3222 player, OdmHookSnapshotTracker.Snapshot snapshot) {
        if (snapshot == null) {
            return null;
        }
        for (OdmHookSnapshotTracker.Hook hook : new OdmHookSnapshotTracker.Hook[] { snapshot.left(), snapshot.right() }) {
            class_1297 entity = hook == null || hook.entityId() < 0 ? null : player.method_37908().method_8469(hook.entityId());
            class_1297 titan = resolveTitan(entity);
            if (titan != null) {
                return titan;
            }
        }
        return null;
    }

    /**
     * Returns the entity itself if it is a Titan. Otherwise it calls a public getParentTitan, then
     * searches declared getParentTitan methods up the class chain, and accepts the parent only if
     * it is a live entity. Any reflection failure gives null.
     */
    private static class_1297 resolveTitan(class_1297 entity) {
        if (entity == null) {
            return null;
        }
        if (entity instanceof class_1309 living && TitanUtil.isTitan(living)) {
            return entity;
        }
        try {
            Method method = entity.getClass().getMethod("getParentTitan");
            Object parent = method.invoke(entity);
            if (parent instanceof class_1297 titan && titan.method_5805()) {
                return titan;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        Class<?> type = entity.getClass();
        while (type != null) {
            try {
                Method method = type.getDeclaredMethod("getParentTitan");
                method.setAccessible(true);
                Object parent = method.invoke(entity);
                return parent instanceof class_1297 titan && titan.method_5805() ? titan : null;
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            } catch (ReflectiveOperationException ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * The nearest live Titan in the hit entity's box grown by radius, compared by squared
     * distance.
     */
    private static class_1297 findTitanNear(class_1297 hit, double radius) {
        return hit.method_37908()
            .method_8390(class_1309.class, hit.method_5829().method_1014(radius),
                titan -> titan.method_5805() && TitanUtil.isTitan(titan))
            .stream().min(Comparator.comparingDouble(hit::method_5858)).orElse(null);
    }

    /**
     * Among live entities near the Titan whose class name ends in suffix and which resolve back to
     * this Titan, returns the one closest to the Titan, or null.
     */
    private static class_1309 findPart(class_1297 titan, String suffix, double radius) {
        if (titan == null) {
            return null;
        }
        class_1309 closest = null;
        double score = Double.MAX_VALUE;
        for (class_1309 part : titan.method_37908().method_18467(class_1309.class, titan.method_5829().method_1014(radius))) {
            if (!part.method_5805() || !part.getClass().getSimpleName().endsWith(suffix) || resolveTitan(part) != titan) {
                continue;
            }
            double distance = part.method_5858(titan);
            if (distance < score) {
                score = distance;
                closest = part;
            }
        }
        return closest;
    }

    /**
     * The nearest live entity to the player whose class name ends in suffix and whose aim cosine
     * reaches minAim. Ownership is not checked.
     */
    private static class_1309 findAimedPart(class_3222 player, String suffix, double range, double minAim) {
        return player.method_37908().method_18467(class_1309.class, player.method_5829().method_1014(range)).stream()
            .filter(entity -> entity.method_5805() && entity.getClass().getSimpleName().endsWith(suffix))
            .filter(entity -> aimScore(player, entity) >= minAim)
            .min(Comparator.comparingDouble(entity -> entity.method_5858(player)))
            .orElse(null);
    }

    /**
     * The nearest damageable live entity, other than the player, within range that reaches minAim.
     */
    private static class_1309 findAimedLiving(class_3222 player, double range, double minAim) {
        return player.method_37908().method_18467(class_1309.class, player.method_5829().method_1014(range)).stream()
            .filter(entity -> entity != player && entity.method_5805() && canDamage(player, entity))
            .filter(entity -> aimScore(player, entity) >= minAim)
            .min(Comparator.comparingDouble(entity -> entity.method_5858(player)))
            .orElse(null);
    }

    /**
     * Picks live, non-spectator players within 24 blocks who share a team or squad, or who are
     * both teamless. Of those, it takes the nearest with an aim cosine above 0.84 (about 33°).
     */
    private static class_3222 findAimedTeammate(class_3222 player) {
        return player.method_51469().method_18766(target ->
            target != player && target.method_5805() && !target.method_7325()
                && target.method_5858(player) <= RESCUE_RANGE * RESCUE_RANGE
                && (sameTeam(player, target) || player.method_5781() == null && target.method_5781() == null)).stream()
            .filter(target -> aimScore(player, target) > 0.84)
            .min(Comparator.comparingDouble(target -> target.method_5858(player)))
            .orElse(null);
    }

    /**
     * Tests each candidate's box grown by 0.45 against the segment and returns the one whose entry
     * point is closest to start. It skips the owner, the projectile, other item entities and dead
     * ones.
     */
    private static class_1297 findSegmentEntity(class_3222 owner, class_1297 projectile, class_243 start, class_243 end) {
        class_1297 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1297 candidate : owner.method_37908().method_8335(projectile, new class_238(start, end).method_1014(0.8))) {
            if (candidate == owner || candidate == projectile || candidate instanceof class_1542 || !candidate.method_5805()) {
                continue;
            }
            Optional<class_243> clipped = candidate.method_5829().method_1014(0.45).method_992(start, end);
            if (clipped.isEmpty()) {
                continue;
            }
            double distance = clipped.get().method_1025(start);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Searches every loaded world and returns null when the UUID is loaded in none.
     */
    private static class_1297 findEntity(MinecraftServer server, UUID uuid) {
        for (class_3218 level : server.method_3738()) {
            class_1297 entity = level.method_14190(uuid);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    private static class_1542 spawnProjectileItem(class_3222 player, class_1799 visual, class_243 direction, double speed) {
        // Tags the stack with a random UUID, so each thrown item carries its own custom data.
        class_9279.method_57452(class_9334.field_49628, visual,
            tag -> tag.method_25927("galdelixOdmProjectile", UUID.randomUUID()));
        // Spawns 0.7 blocks in front of the eyes along the normalised direction.
        class_243 eye = player.method_33571().method_1019(direction.method_1029().method_1021(0.7));
        class_1542 projectile = new class_1542(player.method_37908(), eye.field_1352, eye.field_1351, eye.field_1350, visual);
        // Short.MAX_VALUE is the item entity's never-pickable delay, so players cannot collect the
        // item.
        projectile.method_6982(Short.MAX_VALUE);
        projectile.method_5875(true);
        // With no gravity and no block collision, the item keeps its set velocity, and block hits
        // are found by the raycast in tickProjectiles.
        projectile.field_5960 = true;
        projectile.method_18799(direction.method_1029().method_1021(speed));
        player.method_37908().method_8649(projectile);
        return projectile;
    }

    private static boolean hitsSolid(class_1297 mover, class_243 start, class_243 end) {
        // Casts against block collision shapes and ignores fluids. Only a block hit counts.
        return mover.method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348, mover)).method_17783() == class_239.class_240.field_1332;
    }

    private static boolean hasLoadedBlade(class_3222 player) {
        return loadedBladeCount(player) > 0;
    }

    /**
     * Counts hands whose blade state is not EMPTY, from 0 to 2.
     */
    private static int loadedBladeCount(class_3222 player) {
        int count = 0;
        if (BladeItem.getBladeState(player.method_6047()) != BladeItem.BladeState.EMPTY) {
            count++;
        }
        if (BladeItem.getBladeState(player.method_6079()) != BladeItem.BladeState.EMPTY) {
            count++;
        }
        return count;
    }

    private static void damageOneBlade(class_3222 player, int amount) {
        // Wears the main-hand blade when it is loaded, otherwise the off hand.
        class_1799 blade = BladeItem.getBladeState(player.method_6047()) != BladeItem.BladeState.EMPTY
            ? player.method_6047() : player.method_6079();
        BladeItem.damageBladeByAmount(blade, amount, player);
    }

    /**
     * Fails with a message when no gear is worn or the gas cannot be taken, and callers then
     * return without any effect.
     */
    private static boolean consumeGas(class_3222 player, int amount) {
        Gear gear = findGear(player);
        if (gear == null) {
            message(player, "message.galdelix.non_shifter.requires_gear");
            return false;
        }
        if (!ExpandedOdmAbilityHandler.consumeAbilityGas(player, gear.stack(), amount)) {
            message(player, "message.galdelix.non_shifter.no_gas");
            return false;
        }
        return true;
    }

    private static Gear findGear(class_3222 player) {
        // Gear in the leg slot is preferred, then the chest slot. The slot is kept so the dash
        // packet can say which one.
        class_1799 legs = OdmGearAccess.getLegGear(player);
        if (DannysAot.isODMGear(legs.method_7909())) {
            return new Gear(legs, class_1304.field_6172);
        }
        class_1799 chest = player.method_6118(class_1304.field_6174);
        return DannysAot.isODMGear(chest.method_7909()) ? new Gear(chest, class_1304.field_6174) : null;
    }

    /**
     * Without gear it does nothing. Otherwise the impulse is desired minus the current velocity,
     * so the result equals desired. Example: current (0.2, 0, 0) and desired (1, 0, 0) give an
     * impulse of (0.8, 0, 0).
     */
    private static void applyControlledVelocity(class_3222 player, Gear gear, class_243 desired) {
        if (gear == null) {
            return;
        }
        applyImpulse(player, gear, desired.method_1020(player.method_18798()), true);
    }

    /**
     * Both branches add the impulse on the server. Only with gear does the client get an
     * ApprovedDashPacket carrying the impulse, the gear's gas, a chest-slot flag and
     * threeDimensional.
     */
    private static void applyImpulse(class_3222 player, Gear gear, class_243 impulse, boolean threeDimensional) {
        if (gear == null) {
            player.method_18799(player.method_18798().method_1019(impulse));
            player.field_6037 = true;
            return;
        }
        player.method_18799(player.method_18798().method_1019(impulse));
        player.field_6037 = true;
        ServerPlayNetworking.send(player, new ApprovedDashPacket(impulse.field_1352, impulse.field_1351, impulse.field_1350,
            DannysAot.getGasFromGear(gear.stack()), gear.slot() == class_1304.field_6174, threeDimensional));
    }

    private static void playSlash(class_3222 player, int action, String animationName) {
        player.method_23667(class_1268.field_5808, true);
        OdmAbilityAnimationPacket.send(player, animationName);
        // A runtime failure in the blade animation broadcast is swallowed, so the sound still
        // plays.
        try {
            ModNetworking.broadcastBladeAnim(player, action);
        } catch (RuntimeException ignored) {
        }
        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14706,
            class_3419.field_15248, 0.9f, 1.15f);
    }

    private static boolean canDamage(class_3222 owner, class_1309 target) {
        // Excludes the owner, dead entities and spectators. Another player counts only if the
        // owner may hurt them.
        return target != owner && target.method_5805() && !target.method_7325()
            && (!(target instanceof class_3222 other) || owner.method_7256(other));
    }

    private static boolean sameTeam(class_1657 first, class_1657 second) {
        // True for the same player, a shared non-null scoreboard team, or both being in squads
        // with the same non-null leader.
        return first == second || first.method_5781() != null && first.method_5781() == second.method_5781()
            || SquadData.get(first).isInSquad() && SquadData.get(second).isInSquad()
                && SquadData.get(first).getSquadLeader() != null
                && SquadData.get(first).getSquadLeader().equals(SquadData.get(second).getSquadLeader());
    }

    private static boolean isWeakPoint(class_1297 entity) {
        // Weak points are detected only by class-name suffix.
        return isEye(entity) || entity.getClass().getSimpleName().endsWith("NapeEntity");
    }

    private static boolean isEye(class_1297 entity) {
        return entity != null && entity.getClass().getSimpleName().endsWith("EyeEntity");
    }

    private static boolean isNapeOrLimb(class_1297 entity) {
        String name = entity.getClass().getSimpleName();
        return name.endsWith("NapeEntity") || name.endsWith("ArmEntity") || name.endsWith("LegEntity")
            || name.endsWith("HandEntity") || name.endsWith("GrabEntity");
    }

    /**
     * The cosine between the look direction and the direction from the eyes to the target's box
     * centre. A target centred on the eyes scores 1.0.
     */
    private static double aimScore(class_3222 player, class_1297 target) {
        class_243 delta = target.method_5829().method_1005().method_1020(player.method_33571());
        return delta.method_1027() < 1.0E-6 ? 1.0 : delta.method_1029().method_1026(player.method_5720().method_1029());
    }

    private static class_243 horizontalLook(class_1657 player) {
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0, 0).
        double yaw = Math.toRadians(player.method_36454());
        return new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    private static class_243 horizontalFacing(class_1297 entity) {
        // Living entities use body yaw rather than head yaw.
        double yaw = Math.toRadians(entity instanceof class_1309 living ? living.field_6283 : entity.method_36454());
        return new class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
    }

    /**
     * Cubic Bezier: t = 0 gives a, t = 1 gives d, and t = 0.5 gives (a + 3b + 3c + d) / 8.
     */
    private static class_243 cubic(class_243 a, class_243 b, class_243 c, class_243 d, double t) {
        double inverse = 1.0 - t;
        return a.method_1021(inverse * inverse * inverse)
            .method_1019(b.method_1021(3.0 * inverse * inverse * t))
            .method_1019(c.method_1021(3.0 * inverse * t * t))
            .method_1019(d.method_1021(t * t * t));
    }

    private static boolean hasAssigned(class_3222 player, String abilityId) {
        return SkillProgressionHandler.hasUnlockedAbility(player, abilityId)
            && NonShifterAbilityLoadoutData.getAll(player).stream()
                .anyMatch(assignment -> assignment.abilityId().equals(abilityId));
    }

    private static void finishActive(class_3222 player, String abilityId) {
        // A null player, from a failed lookup, is skipped. Index −1 with duration 0 ends the
        // client's active display.
        if (player != null) {
            ServerPlayNetworking.send(player, new NonShifterAbilityStatePacket(abilityId, -1, 0));
        }
    }

    private static void message(class_3222 player, String key) {
        // Sent as an overlay text rather than a chat line.
        player.method_7353(class_2561.method_43471(key), true);
    }

    private record Gear(class_1799 stack, class_1304 slot) { }

    /**
     * direction is per-tick motion when vertical is true, and is otherwise renormalised to
     * FLASH_SPEED. hits is shared and mutated across ticks.
     */
    private record DashSlash(String abilityId, class_243 direction, int endTick, float damage,
                             boolean eyeOnly, Set<UUID> hits, boolean vertical) { }

    private enum CurveType { BLINDSIDE, EYE }

    /**
     * start, controlOne, controlTwo and end are the Bezier points, and strikeTarget is the entity
     * damaged on arrival.
     */
    private record CurveMove(String abilityId, class_243 start, class_243 controlOne, class_243 controlTwo,
                             class_243 end, UUID strikeTarget, int startTick, int endTick,
                             float damage, CurveType type) { }

    /**
     * owner is the rescuer and endTick ends the pull.
     */
    private record RescuePull(UUID owner, class_243 initialSafePosition, int endTick) { }

    /**
     * firstSide is ±1, the side of the first cut, which a second cut negates.
     */
    private record CrossWindow(int endTick, double firstSide) { }

    /**
     * chargeTicks runs from 0 to 60. odmGraceTicks counts down from 20 after hooks detach.
     * previousSpeed feeds the sudden-stop test, and maxShown tracks whether the maxed display was
     * sent.
     */
    private static final class MomentumState {
        private int chargeTicks;
        private int odmGraceTicks;
        private double previousSpeed;
        private boolean maxShown;
    }

    private enum ProjectileType { BLADE, SACRIFICE, FLARE }

    /**
     * endTick, stuck and lastPosition change during flight. velocity stays the launch velocity
     * reapplied each tick.
     */
    private static final class TrackedProjectile {
        private final UUID entity;
        private final UUID owner;
        private final ProjectileType type;
        private int endTick;
        private final boolean doubled;
        private final Set<UUID> hits;
        private boolean stuck;
        private class_243 lastPosition;
        private final class_243 velocity;

        private TrackedProjectile(UUID entity, UUID owner, ProjectileType type, int endTick,
                                  boolean doubled, Set<UUID> hits, boolean stuck,
                                  class_243 lastPosition, class_243 velocity) {
            this.entity = entity;
            this.owner = owner;
            this.type = type;
            this.endTick = endTick;
            this.doubled = doubled;
            this.hits = hits;
            this.stuck = stuck;
            this.lastPosition = lastPosition;
            this.velocity = velocity;
        }

        UUID entity() { return entity; }
        UUID owner() { return owner; }
        ProjectileType type() { return type; }
        int endTick() { return endTick; }
        boolean doubled() { return doubled; }
        boolean stuck() { return stuck; }
        class_243 lastPosition() { return lastPosition; }
        class_243 velocity() { return velocity; }

        void setEndTick(int value) { endTick = value; }
        void setStuck(boolean value) { stuck = value; }
        void setLastPosition(class_243 value) { lastPosition = value; }
    }

    /**
     * nape is null when no nape was found within 36 blocks at marking time.
     */
    private record MarkState(UUID owner, UUID target, UUID nape, int endTick) { }
}
