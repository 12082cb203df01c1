/*
 * Runs a timed steam ability for a player on a ridden titan. use() checks the titan and the
 * player's cooldown, then records a session keyed by the player's UUID and plays a roar. The
 * END_SERVER_TICK handler advances every session, and after a warm-up it spawns steam particles,
 * plays a hiss and pushes nearby countable titans outward. A session is dropped as soon as its
 * player, titan or world stops matching. Cooldowns are kept as absolute world times, pruned every
 * 1200 server ticks, and both maps are emptied when the server stops.
 */
package net.galdelix.handler;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.ColossalTitanEntity;
import daot.DannysAot;
import daot.FemaleTitanEntity;
import daot.ModSounds;
import daot.StrwsRestraintTracker;
import daot.TitanEntity;
import daot.WarhammerTitanEntity;
import daot.network.EffectPayload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;
import net.galdelix.util.TitanUtil;

public final class CrossTitanColossalSteamHandler {
    private static final int STEAM_TICKS = 300;
    /**
     * Effects start once elapsed reaches 50 and also run on the final tick, so they fire on
     * elapsed 50 through 300, which is 251 ticks out of the 300-tick session.
     */
    private static final int STEAM_EFFECT_START_TICK = 50;
    /**
     * The cooldown is measured from the moment of use, not from the end of the session, so it runs
     * out 400 ticks after a full 300-tick session ends.
     */
    private static final int STEAM_COOLDOWN_TICKS = 700;
    private static final double STEAM_PUSH_RADIUS = 100.0;
    /**
     * Kept squared so it can be compared directly with the squared distance that method_5649
     * returns; this is a 512-block radius.
     */
    private static final double PARTICLE_VIEW_DISTANCE_SQR = 512.0 * 512.0;

    /**
     * Keyed by player UUID, so each player can have only one steam session at a time, whichever
     * titan they ride.
     */
    private static final Map<UUID, ActiveSteam> ACTIVE = new HashMap<>();
    /**
     * Holds the world time at which each player's cooldown ends, not a countdown, so nothing has
     * to be decremented each tick.
     */
    private static final Map<UUID, Long> COOLDOWN_UNTIL = new HashMap<>();

    private CrossTitanColossalSteamHandler() {
    }

    /**
     * Call once during initialisation; registering twice would tick every session twice per server
     * tick. Clearing on stop keeps sessions and cooldowns from carrying over into a later server
     * in the same process.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(CrossTitanColossalSteamHandler::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            ACTIVE.clear();
            COOLDOWN_UNTIL.clear();
        });
    }

    /**
     * Returns silently unless the titan is in a server world, is alive, is not removed, and is the
     * entity that player.method_5854() returns.
     */
    public static void use(class_3222 player, class_1309 titan) {
        if (!(titan.method_37908() instanceof class_3218 world) || !titan.method_5805() || titan.method_31481()
                || player.method_5854() != titan) {
            return;
        }

        if (StrwsRestraintTracker.getWireCount(titan.method_5667()) >= 1) {
            player.method_7353(class_2561.method_43470("Restrained by wires - can't use abilities!")
                    .method_27692(class_124.field_1061), true);
            return;
        }

        long now = world.method_8510();
        // A player with no entry gets 0 as the end time, so remaining is negative and the cooldown
        // check passes.
        long remaining = COOLDOWN_UNTIL.getOrDefault(player.method_5667(), 0L) - now;
        if (remaining > 0L || ACTIVE.containsKey(player.method_5667())) {
            // Rounds up to whole seconds, so 21 ticks left shows (21+19)/20 = 2s. A session that
            // is still active while its cooldown time has passed shows 1s.
            long seconds = Math.max(1L, (remaining + 19L) / 20L);
            player.method_7353(class_2561.method_43470("Ability cooldown: " + seconds + "s")
                    .method_27692(class_124.field_1061), true);
            return;
        }

        // The session and its cooldown start together, so a second use during the session is
        // refused by both checks.
        ACTIVE.put(player.method_5667(), new ActiveSteam(titan.method_5667(), STEAM_TICKS));
        COOLDOWN_UNTIL.put(player.method_5667(), now + STEAM_COOLDOWN_TICKS);
        playVentRoar(world, titan);
    }

    /**
     * Each session is checked again every tick: the player must be online, its method_5854() must
     * still be a living, non-removed entity with the recorded titan UUID, and that entity must be
     * in a server world. Otherwise the session ends at once with no more effects. Iterator.remove
     * is used because removing through the map during iteration would throw
     * ConcurrentModificationException.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ActiveSteam>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActiveSteam> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            ActiveSteam active = entry.getValue();
            if (player == null || !(player.method_5854() instanceof class_1309 titan)
                    || !titan.method_5667().equals(active.titanId) || !titan.method_5805() || titan.method_31481()
                    || !(titan.method_37908() instanceof class_3218 world)) {
                iterator.remove();
                continue;
            }

            // The counter is decremented before elapsed is computed, so the first tick after use
            // has elapsed 1 and remaining 299.
            active.remainingTicks--;
            int elapsed = STEAM_TICKS - active.remainingTicks;
            if (elapsed >= STEAM_EFFECT_START_TICK) {
                performSteamEffect(world, player, titan);
            }

            // Removal happens after the effect, so the tick that brings remaining to 0 still
            // spawns steam.
            if (active.remainingTicks <= 0) {
                iterator.remove();
            }
        }

        // Runs every 1200 server ticks and drops entries for offline players and for cooldowns
        // that ended before that player's own world time, so the map cannot grow without bound.
        if (server.method_3780() % 1200 == 0) {
            COOLDOWN_UNTIL.entrySet().removeIf(entry -> {
                class_3222 player = server.method_3760().method_14602(entry.getKey());
                return player == null || entry.getValue() < player.method_51469().method_8510();
            });
        }
    }

    private static void playVentRoar(class_3218 world, class_1309 titan) {
        // The sound comes from half the titan's height, at volume 10 and pitch 0.2.
        double soundY = titan.method_23318() + titan.method_17682() * 0.5D;
        world.method_43128(null, titan.method_23317(), soundY, titan.method_23321(), ModSounds.ATTACK_TITAN_ROAR, class_3419.field_15251, 10.0F, 0.2F);

        float yawRad = (float) Math.toRadians(titan.method_36454());
        // The roar payload goes at least 1 block in front of the eye. Width 4 gives 3 blocks, and
        // width 1 gives 0.75, which is raised to 1.
        double forward = Math.max(1.0D, titan.method_17681() * 0.75D);
        class_243 eye = titan.method_33571();
        // At yaw 0 the point lies forward blocks along +Z, and at yaw 90 along -X.
        double roarX = eye.field_1352 - Math.sin(yawRad) * forward;
        double roarZ = eye.field_1350 + Math.cos(yawRad) * forward;
        EffectPayload roar = new EffectPayload("roar", roarX, eye.field_1351, roarZ, 1.5F);
        class_2338 trackingCenter = class_2338.method_49638(titan.method_19538());
        // The payload goes only to the players that PlayerLookup.tracking returns for the titan's
        // block position, not to the whole world.
        for (class_3222 observer : PlayerLookup.tracking(world, trackingCenter)) {
            ServerPlayNetworking.send(observer, roar);
        }
    }

    private static void performSteamEffect(class_3218 world, class_3222 owner, class_1309 titan) {
        // Floors of 4 for height and 2.5 for width keep the plume visible around small entities.
        // Each call sends 390 particles, 150+100+80+60, once to every observer in range.
        class_5819 random = world.method_8409();
        double height = Math.max(4.0D, titan.method_17682());
        double width = Math.max(2.5D, titan.method_17681() * 0.75D);

        spawnSteamBand(world, titan, random, 150, width, height * 0.08D, height * 0.92D, 0.8D, 1.5D, 0.3D, 0.3D, 0.5D);
        spawnSteamBand(world, titan, random, 100, width * 0.6D, 0.0D, height, 1.0D, 2.0D, 0.3D, 0.2D, 0.3D);
        spawnSteamBand(world, titan, random, 80, width * 0.8D, height * 0.16D, height * 0.84D, 1.2D, 1.8D, 0.35D, 0.1D, 0.4D);
        spawnFootSteam(world, titan, random, 60, width);

        // The hiss plays only when titan.field_6012 is a multiple of 5, not on every effect tick.
        if (titan.field_6012 % 5 == 0) {
            world.method_43128(null, titan.method_23317(), titan.method_23318() + height * 0.5D, titan.method_23321(), class_3417.field_15102, class_3419.field_15251, 8.0F, 0.2F);
        }

        // The box reaches 100 blocks out from each face of the titan's bounds. The distance check
        // below then trims this to a sphere measured between entity positions.
        class_238 pushBox = titan.method_5829().method_1014(STEAM_PUSH_RADIUS);
        for (class_1297 target : world.method_8335(titan, pushBox)) {
            if (!shouldSkipEntity(owner, titan, target) && target instanceof class_1309 living && TitanUtil.isCountableTitan(living)) {
                class_243 away = target.method_19538().method_1020(titan.method_19538());
                double distance = away.method_1033();
                // Targets within 5 blocks are not pushed, which leaves a dead zone next to the
                // titan.
                if (distance < 5.0D || distance > STEAM_PUSH_RADIUS) {
                    continue;
                }
                // Proximity falls from 1 at the centre to 0 at the radius. At distance 50 it is
                // 0.5, giving a horizontal push of 0.5+0.25 = 0.75 and a lift of 0.025. At
                // distance 5 it is 0.95, giving about 1.40 and 0.0475.
                double proximity = 1.0D - (distance / STEAM_PUSH_RADIUS);
                class_243 flat = new class_243(away.field_1352, 0.0D, away.field_1350);
                // A target almost straight above or below has no usable horizontal direction to
                // normalise, so it is skipped.
                if (flat.method_1027() <= 1.0E-4D) {
                    continue;
                }
                class_243 push = flat.method_1029().method_1021(0.5D + proximity * proximity).method_1031(0.0D, 0.05D * proximity, 0.0D);
                applyTitanKnockback(target, push);
                // Only targets with a titan power take the 0.1 damage, which uses a source built
                // from the titan. Other countable titans are only pushed.
                if (TitanUtil.getTitanPowerFromEntityType(living).isPresent()) {
                    living.method_5643(titan.method_48923().method_48813(), 0.1F);
                }
            }
        }
    }

    /**
     * Spawns count particles in a disc of the given radius around the titan. Heights run from minY
     * to minY+ySpread above its feet, and each particle moves radially outward at minSpeed up to
     * minSpeed+speedSpread. Vertical speed is upBase+(r-vertJitterCenter)*upRange. For the first
     * band that is 0.3+(r-0.3)*0.5, a range of 0.15 to 0.65.
     */
    private static void spawnSteamBand(class_3218 world, class_1309 titan, class_5819 random, int count, double radius,
                                       double minY, double ySpread, double minSpeed, double speedSpread,
                                       double upBase, double vertJitterCenter, double upRange) {
        for (int i = 0; i < count; i++) {
            double angle = random.method_43058() * Math.PI * 2.0D;
            // The distance is drawn uniformly rather than by area, so particles bunch toward the
            // centre of the disc.
            double distance = random.method_43058() * radius;
            double sx = titan.method_23317() + Math.cos(angle) * distance;
            double sy = titan.method_23318() + minY + random.method_43058() * ySpread;
            double sz = titan.method_23321() + Math.sin(angle) * distance;
            double speed = minSpeed + random.method_43058() * speedSpread;
            double up = upBase + (random.method_43058() - vertJitterCenter) * upRange;
            sendSteamParticle(world, DannysAot.COLOSSAL_STEAM_PARTICLE, sx, sy, sz,
                    Math.cos(angle) * speed, up, Math.sin(angle) * speed);
        }
    }

    /**
     * Makes a low ring from 0.6 to 1.6 times the radius out, between 1 and 4 blocks above the
     * feet. It moves mostly outward at 1.5 to 3.5, with a small upward speed of 0.1 to 0.4.
     */
    private static void spawnFootSteam(class_3218 world, class_1309 titan, class_5819 random, int count, double radius) {
        for (int i = 0; i < count; i++) {
            double angle = random.method_43058() * Math.PI * 2.0D;
            double distance = radius * 0.6D + random.method_43058() * radius;
            double sx = titan.method_23317() + Math.cos(angle) * distance;
            double sy = titan.method_23318() + 1.0D + random.method_43058() * 3.0D;
            double sz = titan.method_23321() + Math.sin(angle) * distance;
            double speed = 1.5D + random.method_43058() * 2.0D;
            sendSteamParticle(world, DannysAot.COLOSSAL_STEAM_PARTICLE, sx, sy, sz,
                    Math.cos(angle) * speed, 0.1D + random.method_43058() * 0.3D, Math.sin(angle) * speed);
        }
    }

    /**
     * Sends each particle on its own to every player in the world within 512 blocks. The count is
     * 0 and the speed 1.0, so the three offset arguments carry the particle's velocity rather than
     * a random spread.
     */
    private static void sendSteamParticle(class_3218 world, class_2394 effect, double x, double y, double z,
                                          double vx, double vy, double vz) {
        for (class_3222 observer : world.method_18456()) {
            if (observer.method_5649(x, y, z) < PARTICLE_VIEW_DISTANCE_SQR) {
                world.method_14166(observer, effect, true, x, y, z, 0, vx, vy, vz, 1.0D);
            }
        }
    }

    private static boolean shouldSkipEntity(class_3222 owner, class_1309 titan, class_1297 target) {
        // This skips dead targets, the titan, the owner, anything whose method_5854() is the
        // titan, and anything for which titan.method_5626(target) is true.
        if (!target.method_5805() || target == titan || target == owner || target.method_5854() == titan || titan.method_5626(target)) {
            return true;
        }
        // Helper part entities of titans are never pushed
        String className = target.getClass().getSimpleName();
        // These are substring matches on the simple class name, so any class whose name merely
        // contains one of these words is also skipped.
        if (className.contains("NapeEntity") || className.contains("EyeEntity") || className.contains("GrabEntity")
                || className.contains("LegEntity") || className.contains("HandEntity") || className.contains("DummyEntity")) {
            return true;
        }
        // A player whose method_5854() entity has a titan power is skipped.
        return target instanceof class_1657 player && player.method_5854() != null && TitanUtil.getTitanPowerFromEntityType(player.method_5854()).isPresent();
    }

    private static void applyTitanKnockback(class_1297 target, class_243 velocity) {
        // The first matching branch wins, so the five named titan types take setPendingKnockback
        // before the general TitanEntity branch is tried. Anything else has the push added to its
        // current motion.
        if (target instanceof AttackTitanEntity attackTitan) {
            attackTitan.setPendingKnockback(velocity);
        } else if (target instanceof FemaleTitanEntity femaleTitan) {
            femaleTitan.setPendingKnockback(velocity);
        } else if (target instanceof ArmoredTitanEntity armoredTitan) {
            armoredTitan.setPendingKnockback(velocity);
        } else if (target instanceof ColossalTitanEntity colossalTitan) {
            colossalTitan.setPendingKnockback(velocity);
        } else if (target instanceof WarhammerTitanEntity warhammerTitan) {
            warhammerTitan.setPendingKnockback(velocity);
        } else if (target instanceof TitanEntity titanEntity) {
            titanEntity.applyKnockback(velocity);
        } else {
            target.method_18799(target.method_18798().method_1019(velocity));
            target.field_6037 = true;
        }
    }

    /**
     * Holds the titan UUID fixed at use time, which tick compares against, and a countdown that
     * only tick decrements.
     */
    private static final class ActiveSteam {
        private final UUID titanId;
        private int remainingTicks;

        private ActiveSteam(UUID titanId, int remainingTicks) {
            this.titanId = titanId;
            this.remainingTicks = remainingTicks;
        }
    }
}
