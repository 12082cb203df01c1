/*
 * Detects when a player with a titan power, and not riding a titan, drops to low health, and
 * shares that state with the client. Three game rules control it. Each end of server tick builds a
 * two-bit state per online player and sends SyncBleedingStatePacket only if it differs from the
 * last one sent or none was sent yet. Cached states are dropped on disconnect and cleared when the
 * server stops, so a player who rejoins gets a packet on their first tick.
 */
package net.galdelix.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_1928;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.galdelix.network.SyncBleedingStatePacket;
import net.galdelix.util.TitanUtil;

public final class LowHealthBleedingHandler {
    /**
     * Boolean rule, default true; when off, isBleeding is always false.
     */
    public static final class_1928.class_4313<class_1928.class_4310> SHIFTER_BLEEDING =
            GameRuleRegistry.register(
                    "shifterBleeding",
                    class_1928.class_5198.field_24094,
                    GameRuleFactory.createBooleanRule(true)
            );
    /**
     * Integer rule, default 20, range 0 to 100: the percentage of maximum health at or below which
     * a player counts as low life.
     */
    public static final class_1928.class_4313<class_1928.class_4312> INSTANT_SHIFT_HEALTH_PERCENTAGE =
            GameRuleRegistry.register(
                    "instantShiftHealthPercentage",
                    class_1928.class_5198.field_24094,
                    GameRuleFactory.createIntRule(20, 0, 100)
            );
    /**
     * Boolean rule, default true; when off, canInstantShift is always false.
     */
    public static final class_1928.class_4313<class_1928.class_4310> INSTANT_SHIFTING_LOW_LIFE =
            GameRuleRegistry.register(
                    "instantShiftingLowLife",
                    class_1928.class_5198.field_24094,
                    GameRuleFactory.createBooleanRule(true)
            );

    /**
     * Last state sent per player, so unchanged states are not resent every tick.
     */
    private static final Map<UUID, Integer> LAST_SYNCED_STATE = new HashMap<>();
    /**
     * Makes register idempotent so the listeners are not added twice; the game rules themselves
     * are registered once, when the class is initialised.
     */
    private static boolean registered;

    private LowHealthBleedingHandler() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        registered = true;
        ServerTickEvents.END_SERVER_TICK.register(LowHealthBleedingHandler::tickServer);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> LAST_SYNCED_STATE.remove(handler.method_32311().method_5667()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LAST_SYNCED_STATE.clear());
    }

    /**
     * Shares the low-life test with canInstantShift and differs only in which rule gates it.
     */
    public static boolean isBleeding(class_3222 player) {
        return isLowLife(player)
                && player.method_37908().method_8450().method_8355(SHIFTER_BLEEDING);
    }

    public static boolean canInstantShift(class_3222 player) {
        return isLowLife(player)
                && player.method_37908().method_8450().method_8355(INSTANT_SHIFTING_LOW_LIFE);
    }

    /**
     * Null, dead or removed players, players without a titan power and players riding a titan
     * never count as low life.
     */
    private static boolean isLowLife(class_3222 player) {
        if (player == null || !player.method_5805() || player.method_31481() || !TitanUtil.hasTitanPower(player) || isControllingTitan(player)) {
            return false;
        }

        int percentage = player.method_37908().method_8450().method_8356(INSTANT_SHIFT_HEALTH_PERCENTAGE);
        // A rule value of 0 turns the low-life state off entirely.
        if (percentage <= 0) {
            return false;
        }

        // With maximum health 20 and the rule at 20, the threshold is 4.0, and health of exactly
        // 4.0 still counts; the floor of 1 keeps the threshold from collapsing when maximum health
        // is below 1.
        float maximumHealth = Math.max(1.0F, player.method_6063());
        return player.method_6032() <= (maximumHealth * percentage / 100.0F);
    }

    private static void tickServer(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            boolean bleeding = isBleeding(player);
            boolean instantShifting = canInstantShift(player);
            // bit 0: bleeding, bit 1: instant shifting
            int state = (bleeding ? 1 : 0) | (instantShifting ? 2 : 0);
            // put returns the previous value, so one call both updates the cache and says whether
            // this is the first tick or a change.
            Integer previous = LAST_SYNCED_STATE.put(player.method_5667(), state);
            // Compares by value after unboxing; for example, state 1 after a stored 1 skips the
            // send, while 3 after 1 sends.
            if (previous != null && previous == state) {
                continue;
            }

            ServerPlayNetworking.send(player, new SyncBleedingStatePacket(bleeding, instantShifting));
        }
    }

    private static boolean isControllingTitan(class_3222 player) {
        // True only when the vehicle is a living entity that TitanUtil recognises as a titan.
        return player.method_5854() instanceof class_1309 vehicle && TitanUtil.isTitan(vehicle);
    }
}
