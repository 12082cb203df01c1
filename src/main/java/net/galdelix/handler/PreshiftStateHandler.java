package net.galdelix.handler;

import daot.ArmoredTitanEntity;
import daot.AttackTitanEntity;
import daot.BeastTitanEntity;
import daot.ColossalTitanEntity;
import daot.ConnieFatherEntity;
import daot.CrawlerTitanEntity;
import daot.FemaleTitanEntity;
import daot.FritzTitanEntity;
import daot.ModSounds;
import daot.OgreTitanEntity;
import daot.SadTitanEntity;
import daot.SmallTitan2Entity;
import daot.SmallTitanEntity;
import daot.TitanEntity;
import daot.WarhammerTitanEntity;
import daot.YellowTitanEntity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.entity.Attack2TitanEntity;
import net.galdelix.entity.Attack3TitanEntity;
import net.galdelix.entity.Attack4TitanEntity;
import net.galdelix.entity.Beast2TitanEntity;
import net.galdelix.entity.Founding2TitanEntity;
import net.galdelix.entity.Warhammer2TitanEntity;
import net.galdelix.network.SyncBleedingStatePacket;
import net.galdelix.network.TitanTransformPacket;
import net.galdelix.particle.GaldeLixParticles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side handler for preshift state management.
 * Tracks preshift timer and handles first-person rendering triggers.
 */
@Environment(EnvType.CLIENT)
public class PreshiftStateHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("galdelix-preshift");

    // Track players in preshift state (UUID -> PreshiftState)
    private static final Map<UUID, PreshiftState> playerStates = new HashMap<>();

    // Preshift duration in ticks (30 seconds = 600 ticks)
    private static final int PRESHIFT_TIMEOUT_TICKS = 600;

    // Local player's UUID for quick lookup
    private static UUID localPlayerUuid = null;

    // Low health state received from server
    private static boolean lowHealthBleeding = false;  // Shows continuous bleeding particles
    private static boolean lowHealthInstantShifting = false; // Allows instant shift without biting

    // Registration flag to prevent duplicate registration
    private static boolean isInitialized = false;

    /**
     * Register event handlers for preshift state.
     */
    public static void register() {
        // Check if already initialized
        if (isInitialized) {
            return;
        }
        // Set before any registration, so a second call returns early. Registering the tick
        // listener twice would decrement every timer twice per tick and double the particles.
        isInitialized = true;

        // Receive low health bleeding state from server
        ClientPlayNetworking.registerGlobalReceiver(SyncBleedingStatePacket.TYPE, (packet, context) -> {
            // The receiver runs off the client thread. execute moves the write onto it, so the
            // tick listener and the key handler read these flags on the same thread.
            context.client().execute(() -> {
                setLowHealthState(packet.bleeding(), packet.instantShifting());
            });
        });

        // Clean up previous state on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Reset on disconnect so bleeding or instant-shift flags and timers from one server
            // never apply on the next. The UUID is set again on the first tick with a player.
            lowHealthBleeding = false;
            lowHealthInstantShifting = false;
            localPlayerUuid = null;
            playerStates.clear();
        });

        // Client tick to update preshift timers and animations
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no player the whole tick is skipped, so preshift timers pause rather than run
            // out.
            if (client.field_1724 == null) {
                return;
            }

            // Track local player UUID
            localPlayerUuid = client.field_1724.method_5667();

            // Update all player preshift timers
            playerStates.entrySet().removeIf(entry -> {
                // Decremented before the checks. A fresh state at 600 reads 599 on its first tick
                // and is removed on the tick it reaches 0, 600 ticks after starting.
                PreshiftState state = entry.getValue();
                state.ticksRemaining--;

                // Show preshift message to local player when in preshift state
                if (entry.getKey().equals(localPlayerUuid) && state.isActive()) {
                    client.field_1724.method_7353(class_2561.method_43470("§6§l[TITAN SHIFT] §ePress §lN §eto transform!"), true);
                }

                // Show continuous blood particles for preshift state (falling blood code)
                if (entry.getKey().equals(localPlayerUuid) && client.field_1724 != null) {
                    // Runs on every tick the local entry exists, whatever isActive returns.
                    spawnContinuousBloodParticles(client.field_1724);
                }

                // Timeout - remove if expired
                if (state.ticksRemaining <= 0) {
                    if (entry.getKey().equals(localPlayerUuid)) {
                        LOGGER.debug("Preshift state expired for local player");
                        stopPreshiftEffects();
                    }
                    // Returning true removes the entry through the iterator, which is how an entry
                    // can be dropped during this loop without a ConcurrentModificationException.
                    return true;
                }
                return false;
            });

            // Show continuous blood particles when at low health (bleeding state)
            // Only when not in preshift state, to avoid double particles
            if (lowHealthBleeding && !isInPreshift()) {
                spawnContinuousBloodParticles(client.field_1724);
            }
        });

        LOGGER.info("PreshiftStateHandler registered");
    }

    /**
     * Called when the transform key is pressed (client side).
     * Routes to preshift if not in preshift, or completes transformation if in preshift.
     * Also checks for low health state to allow instant transformation without the biting animation.
     */
    public static boolean onTransformKeyPressed() {
        // Returns false only when there is no player or world; otherwise the key press is always
        // consumed.
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;

        if (player == null || mc.field_1687 == null) {
            return false;
        }

        // Check if player already has active titan - show message about B key to leave
        if (hasActiveTitan()) {
            // Returns before any state is touched, so pressing the key while riding a titan never
            // starts or completes preshift.
            player.method_7353(class_2561.method_43470("§6§l[TITAN] §ePress §lB §eto leave the titan!"), true);
            return true;  // Consume the key event
        }

        UUID playerUuid = player.method_5667();
        // Read before the removal below, so it can still tell whether preshift effects are running
        // and need stopping.
        PreshiftState state = playerStates.get(playerUuid);

        // If player has low health flag, instantly transform without preshift
        if (lowHealthInstantShifting) {
            // Remove any existing preshift state
            playerStates.remove(playerUuid);
            if (state != null && state.isActive()) {
                // Effects are stopped only when a preshift was actually running.
                stopPreshiftEffects();
            }

            // Send transformation packet directly to server, skipping biting animation
            // Both parameters are true for low-health instant transformation
            ClientPlayNetworking.send(new TitanTransformPacket(true, true));
            LOGGER.debug("Requested low-health instant transformation for player {}", playerUuid);
            return true;
        }

        // A second press within the 600-tick window completes the shift. After expiry the entry is
        // gone, and a press starts a fresh preshift.
        if (state != null && state.isActive()) {
            // Already in preshift, complete transformation
            completeTransformation(player);
            return true;
        }

        // Start preshift - play effects and trigger animation
        startPreshift(player);
        return true;
    }

    /**
     * Start preshift state: play effects, trigger animation.
     */
    private static void startPreshift(class_746 player) {
        UUID playerUuid = player.method_5667();
        PreshiftState state = new PreshiftState(playerUuid);
        // put replaces any existing entry, so starting again resets the timer to the full 600
        // ticks.
        playerStates.put(playerUuid, state);

        // Play hand bite sound
        playHandBiteSound(player);

        // Trigger bite animation and particles
        spawnPreshiftParticles(player);

        // Trigger client-side zoom effect
        applyZoomEffect();

        LOGGER.debug("Preshift started for player {}", playerUuid);
    }

    /**
     * Complete transformation: send packet to server.
     */
    private static void completeTransformation(class_746 player) {
        UUID playerUuid = player.method_5667();
        // Removed first, so the tick loop stops counting it and isInPreshift is false before the
        // packet goes out.
        playerStates.remove(playerUuid);

        // Stop preshift particles
        stopPreshiftEffects();

        // Send transformation packet to server (true = initial shift)
        ClientPlayNetworking.send(new TitanTransformPacket(true));

        LOGGER.debug("Transformation completed for player {}", playerUuid);
    }

    /**
     * Cancel the local player's preshift.
     */
    public static void cancelPreshift() {
        // localPlayerUuid is only set by the tick listener, so before the first tick with a player
        // this does nothing.
        if (localPlayerUuid != null) {
            playerStates.remove(localPlayerUuid);
            stopPreshiftEffects();
            LOGGER.debug("Preshift cancelled");
        }
    }

    /**
     * Check if the local player is currently in preshift state.
     */
    public static boolean isInPreshift() {
        // Uses the UUID cached by the tick listener. It is null until then and after disconnect.
        if (localPlayerUuid == null) return false;
        PreshiftState state = playerStates.get(localPlayerUuid);
        return state != null && state.isActive();
    }

    /**
     * Set the low health state from server.
     * Two levels:
     * - bleeding: show continuous blood particles
     * - instantShifting: allows instant transformation without hand bite animation
     *
     * @param bleeding Whether player has low health (bleeding)
     * @param instantShifting Whether player can instantly shift
     */
    public static void setLowHealthState(boolean bleeding, boolean instantShifting) {
        lowHealthBleeding = bleeding;
        lowHealthInstantShifting = instantShifting;
    }

    /**
     * Play hand bite sound at the player's position.
     */
    private static void playHandBiteSound(class_746 player) {
        // Any failure is logged at debug level and swallowed, so a missing sound never stops
        // preshift from starting.
        try {
            class_3414 handbiteSound = ModSounds.HANDBITE;

            // Play sound at player location using the PLAYERS sound category
            float volume = 1.0f;
            float pitch = 1.0f;

            player.method_37908().method_8486(
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                handbiteSound,
                class_3419.field_15248,
                volume,
                pitch,
                false
            );
        } catch (Exception e) {
            LOGGER.debug("Could not play hand bite sound: {}", e.getMessage());
        }
    }

    /**
     * Play chargeup sound at the player's position.
     */
    private static void playChargeupSound(class_746 player) {
        try {
            class_3414 chargeupSound = ModSounds.CHARGEUP;

            // Play sound at player location using the PLAYERS sound category
            float volume = 1.0f;
            float pitch = 1.0f;

            player.method_37908().method_8486(
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                chargeupSound,
                class_3419.field_15248,
                volume,
                pitch,
                false
            );
        } catch (Exception e) {
            LOGGER.debug("Could not play chargeup sound: {}", e.getMessage());
        }
    }

    /**
     * Spawn preshift particles (blood effects).
     * Sends a packet to server to trigger third-person biting animation for other players.
     */
    private static void spawnPreshiftParticles(class_746 player) {
        // Send packet to server to trigger third-person biting animation
        sendPlayBitePacket();

        // Spawn blood particles
        spawnBloodParticles(player);
    }

    /**
     * Send packet to server to play biting animation for all players to see.
     */
    private static void sendPlayBitePacket() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        try {
            // Inside its own try, so a failed send still lets the first-person animation below
            // run.
            ClientPlayNetworking.send(new BiteAnimationPacket());
            LOGGER.debug("Sent bite animation packet");
        } catch (Exception e) {
            LOGGER.debug("Could not send bite packet: {}", e.getMessage());
        }

        // Also trigger client-side first-person animation
        triggerClientBiteAnimation();
    }

    /**
     * Trigger the client-side first-person biting animation.
     */
    private static void triggerClientBiteAnimation() {
        // Invokes only the first declared zero-argument method whose lowercased name contains
        // "bite", "start" or "play". invoke(null) works only for a static method.
        // getDeclaredMethods returns methods in no particular order, so with several matches the
        // pick is not fixed.
        try {
            Class<?> biteRendererClass = Class.forName("daot.BiteFirstPersonRenderer");

            Method[] methods = biteRendererClass.getDeclaredMethods();
            for (Method method : methods) {
                if ((method.getName().toLowerCase().contains("bite") ||
                     method.getName().toLowerCase().contains("start") ||
                     method.getName().toLowerCase().contains("play")) &&
                    method.getParameterCount() == 0) {
                    method.invoke(null);
                    LOGGER.debug("Triggered bite animation via: {}", method.getName());
                    return;
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Could not trigger client bite animation: {}", e.getMessage());
        }
    }

    /**
     * Spawn blood particle effects around the player.
     */
    private static void spawnBloodParticles(class_746 player) {
        try {
            // Spawn blood particles around the player
            for (int i = 0; i < 3; i++) {
                // Offsets are (r - 0.5) * 0.5 with r in [0, 1), so they stay within ±0.25 blocks.
                // y is centred 1.0 above the feet, giving 0.75 to 1.25. Velocity is ±0.1 sideways
                // and 0 to 0.2 upward.
                double x = player.method_23317() + (player.method_59922().method_43058() - 0.5) * 0.5;
                double y = player.method_23318() + 1.0 + (player.method_59922().method_43058() - 0.5) * 0.5;
                double z = player.method_23321() + (player.method_59922().method_43058() - 0.5) * 0.5;

                player.method_37908().method_8406(
                    GaldeLixParticles.BLOOD,
                    x, y, z,
                    (player.method_59922().method_43058() - 0.5) * 0.2,
                    player.method_59922().method_43058() * 0.2,
                    (player.method_59922().method_43058() - 0.5) * 0.2
                );
            }
            LOGGER.debug("Spawned blood particles");
        } catch (Exception e) {
            LOGGER.debug("Could not spawn blood particles: {}", e.getMessage());
        }
    }

    /**
     * Spawn continuous blood particles for bleeding and preshift states.
     * Creates a steady stream of falling blood particles around the player,
     * timed by the player's age in ticks.
     */
    private static void spawnContinuousBloodParticles(class_746 player) {
        try {
            // Falling drop every 2 ticks
            if (player.field_6012 % 2 == 0) {
                // At age 30 all three blocks fire, since 30 is divisible by 2, 6 and 15. Every
                // multiple of 6 is also even, so those ticks spawn at least two particles. Here
                // the spread is ±0.2 blocks and the drop falls at 0.03 per tick.
                double x = player.method_23317() + (player.method_59922().method_43058() - 0.5) * 0.4;
                double y = player.method_23318() + 1.0 + (player.method_59922().method_43058() - 0.5) * 0.4;
                double z = player.method_23321() + (player.method_59922().method_43058() - 0.5) * 0.4;

                // Minimal velocity - just very slight lateral spread
                player.method_37908().method_8406(
                    GaldeLixParticles.BLOOD,
                    x, y, z,
                    (player.method_59922().method_43058() - 0.5) * 0.02,
                    -0.03,
                    (player.method_59922().method_43058() - 0.5) * 0.02
                );
            }

            // Sparser particle every 6 ticks
            if (player.field_6012 % 6 == 0) {
                double x = player.method_23317() + (player.method_59922().method_43058() - 0.5) * 0.3;
                double y = player.method_23318() + 0.9 + (player.method_59922().method_43058() - 0.5) * 0.3;
                double z = player.method_23321() + (player.method_59922().method_43058() - 0.5) * 0.3;

                player.method_37908().method_8406(
                    GaldeLixParticles.BLOOD,
                    x, y, z,
                    0.0,
                    -0.02,
                    0.0
                );
            }

            // Ground particle every 15 ticks
            if (player.field_6012 % 15 == 0) {
                double x = player.method_23317() + (player.method_59922().method_43058() - 0.5) * 0.6;
                // Fixed 0.1 above the feet with zero velocity, so this particle sits near the
                // ground instead of falling.
                double y = player.method_23318() + 0.1;
                double z = player.method_23321() + (player.method_59922().method_43058() - 0.5) * 0.6;

                player.method_37908().method_8406(
                    GaldeLixParticles.BLOOD,
                    x, y, z,
                    0.0, 0.0, 0.0
                );
            }
        } catch (Exception e) {
            LOGGER.debug("Could not spawn continuous blood particles: {}", e.getMessage());
        }
    }

    /**
     * Stop all preshift effects.
     */
    private static void stopPreshiftEffects() {
        // Looked up by name at runtime. If the class or method is absent, the failure is logged
        // and resetZoomEffect still runs.
        try {
            Class<?> particleHelperClass = Class.forName("daot.ShiftParticleHelper");
            Method stopMethod = particleHelperClass.getMethod("stopPreshiftEffect");
            stopMethod.invoke(null);
            LOGGER.debug("Stopped preshift effects");
        } catch (Exception e) {
            LOGGER.debug("Could not stop preshift effects: {}", e.getMessage());
        }

        // Also stop zoom effect if needed
        resetZoomEffect();
    }

    /**
     * Apply preshift zoom effect.
     */
    private static void applyZoomEffect() {
        try {
            // Same runtime lookup. A missing class only logs, and preshift still starts.
            Class<?> shiftHandlerClass = Class.forName("daot.TitanShiftHandler");
            Method preshiftMethod = shiftHandlerClass.getMethod("onPreshiftStart");
            preshiftMethod.invoke(null);
            LOGGER.debug("Applied preshift zoom effect");
        } catch (Exception e) {
            LOGGER.debug("Could not apply zoom effect: {}", e.getMessage());
        }
    }

    /**
     * Reset zoom effect; currently does nothing on the client.
     */
    private static void resetZoomEffect() {
    }
    /**
     * Check if the local player has an active titan.
     * This is used to prevent preshift from starting when already in a titan.
     * When player has an active titan, pressing N should show B key message instead.
     */
    private static boolean hasActiveTitan() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) {
                return false;
            }

            // First check if player is riding an entity
            class_1297 vehicle = mc.field_1724.method_5854();
            if (vehicle == null) {
                return false;
            }

            // Method 1: Check if the vehicle is a titan entity by name pattern
            String vehicleClassName = vehicle.getClass().getSimpleName();
            // Case-sensitive match on the simple name. Names containing TitanNape, TitanEye or
            // CrystalShell are left to the checks below.
            if (vehicleClassName.contains("Titan") && !vehicleClassName.contains("TitanNape") && !vehicleClassName.contains("TitanEye") && !vehicleClassName.contains("CrystalShell")) {
                return true;
            }

            // Method 2: Check known titan entity types directly
            if (vehicle instanceof TitanEntity ||
                vehicle instanceof SmallTitanEntity ||
                vehicle instanceof SmallTitan2Entity ||
                vehicle instanceof FritzTitanEntity ||
                vehicle instanceof AttackTitanEntity ||
                vehicle instanceof ColossalTitanEntity ||
                vehicle instanceof ArmoredTitanEntity ||
                vehicle instanceof BeastTitanEntity ||
                vehicle instanceof FemaleTitanEntity ||
                vehicle instanceof WarhammerTitanEntity ||
                vehicle instanceof OgreTitanEntity ||
                vehicle instanceof YellowTitanEntity ||
                vehicle instanceof SadTitanEntity ||
                vehicle instanceof ConnieFatherEntity ||
                vehicle instanceof CrawlerTitanEntity) {
                // instanceof also matches subclasses of these types, even when their simple name
                // lacks "Titan".
                return true;
            }

            // Method 3: Check this mod's own titan entity types
            if (vehicle instanceof Attack2TitanEntity ||
                vehicle instanceof Attack3TitanEntity ||
                vehicle instanceof Attack4TitanEntity ||
                vehicle instanceof Beast2TitanEntity ||
                vehicle instanceof Founding2TitanEntity ||
                vehicle instanceof Warhammer2TitanEntity) {
                return true;
            }

            // Method 4: Check if the vehicle class is from daot package and is a titan
            String packageName = vehicle.getClass().getPackage().getName();
            if (packageName.startsWith("daot") && vehicleClassName.contains("Titan")) {
                return true;
            }

            return false;
        } catch (Exception e) {
            // Any exception during the check counts as not riding a titan, so the key press falls
            // through to preshift.
            LOGGER.debug("Error checking active titan: {}", e.getMessage());
            return false;
        }
    }


    /**
     * Packet sent to server to trigger bite animation for third-person view.
     */
    public record BiteAnimationPacket() implements class_8710 {
        /**
         * galdelix:bite_animation identifies this payload; the receiving side must register the
         * same id.
         */
        public static final class_8710.class_9154<BiteAnimationPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "bite_animation"));
        public static final class_9139<class_9129, BiteAnimationPacket> CODEC =
            class_9139.method_56431(new BiteAnimationPacket());
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }

    /**
     * Preshift state data for each player.
     */
    private static class PreshiftState {
        final UUID playerUuid;
        int ticksRemaining;

        PreshiftState(UUID playerUuid) {
            this.playerUuid = playerUuid;
            // 600 client ticks is 30 seconds at the normal 20 ticks per second.
            this.ticksRemaining = PRESHIFT_TIMEOUT_TICKS;
        }

        boolean isActive() {
            // A count of 0 means expired, and the tick loop removes the entry on that same tick.
            return ticksRemaining > 0;
        }
    }
}
