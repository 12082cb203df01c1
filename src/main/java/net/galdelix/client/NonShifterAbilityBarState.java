/*
 * Tracks whether the non-Shifter ability bar is on and turns the nine ability key bindings into
 * press and release packets for the server. toggle switches the static active flag, tick compares
 * each key's physical state with WAS_ABILITY_DOWN to send only edges, and reset clears everything.
 * Any held gas_burst slot gets a release sent when the bar turns off or input is suspended, so the
 * server does not keep it held.
 */
package net.galdelix.client;

import daot.DannysAotClient;

import java.util.Arrays;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_746;
import net.galdelix.data.NonShifterLoadoutClientData;
import net.galdelix.network.UseNonShifterAbilityPacket;
import net.galdelix.util.NonShifterAbilityUtil;

import org.lwjgl.glfw.GLFW;

/**
 * Non-Shifter ability-bar state.
 */
public final class NonShifterAbilityBarState {
    private static boolean active;
    /**
     * Last seen state of each key; index i matches abilityKeys()[i] and slot i + 1, so both must
     * stay nine long. It is cleared whenever reading stops, so a key still held when reading
     * resumes counts as a fresh press.
     */
    private static final boolean[] WAS_ABILITY_DOWN = new boolean[9];

    private NonShifterAbilityBarState() {}

    /**
     * With no player the bar is forced off; otherwise it turns off if on, or turns on only when
     * canUse allows it.
     */
    public static void toggle(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            active = false;
            return;
        }
        if (active) {
            // The release goes out before the flag is cleared because tick stops sending input
            // once the bar is off.
            releaseHeldGasBurst(client);
            active = false;
            player.method_7353(class_2561.method_43471("message.galdelix.non_shifter_bar.disabled"), true);
            return;
        }
        if (!canUse(player)) {
            player.method_7353(class_2561.method_43471("message.galdelix.non_shifter_bar.requires_grips"), true);
            return;
        }
        active = true;
        player.method_7353(class_2561.method_43471("message.galdelix.non_shifter_bar.enabled"), true);
    }

    public static void tick(class_310 client) {
        // The slingshot handler ticks even while the bar is inactive or there is no player.
        TwinHookSlingshotClientHandler.tick();
        if (client.field_1724 == null) {
            active = false;
            resetAbilityKeys();
            return;
        }
        // If the requirement is lost while on, the bar turns itself off with the same release and
        // message as a manual toggle.
        if (active && !canUse(client.field_1724)) {
            releaseHeldGasBurst(client);
            active = false;
            client.field_1724.method_7353(
                    class_2561.method_43471("message.galdelix.non_shifter_bar.disabled"),
                    true
            );
        }
        // While off, or while field_1755 is non-null, no keys are read and the remembered states
        // are dropped.
        if (!active || client.field_1755 != null) {
            releaseHeldGasBurst(client);
            resetAbilityKeys();
            return;
        }

        class_304[] keys = abilityKeys();
        for (int i = 0; i < keys.length; i++) {
            boolean down = isPhysicallyDown(client, keys[i]);
            // A press edge sends down=true and a release edge sends down=false; a steady hold
            // sends nothing, except a gas_burst slot while that ability is active, on even
            // field_6012 values (held from 10: edge at 10, repeats at 12, 14, ...).
            if (down && !WAS_ABILITY_DOWN[i]) {
                sendAbilityInput(client, i, true);
            } else if (!down && WAS_ABILITY_DOWN[i]) {
                sendAbilityInput(client, i, false);
            } else if (down && isGasBurstSlot(i) && NonShifterAbilityClientState.isActive("gas_burst") && client.field_1724.field_6012 % 2 == 0) {
                // Gas burst is re-sent every other tick while its key is held
                sendAbilityInput(client, i, true);
            }
            // Stored after sending so the next tick compares against this tick's state.
            WAS_ABILITY_DOWN[i] = down;
        }
    }

    /**
     * Rechecks player and canUse, so this can be false while active is still set, before the next
     * tick clears it.
     */
    public static boolean isActive() {
        class_746 player = class_310.method_1551().field_1724;
        return active && player != null && canUse(player);
    }

    public static boolean canUse(class_1657 player) {
        return NonShifterAbilityUtil.canUse(player);
    }

    /**
     * Clears state without sending any release packets.
     */
    public static void reset() {
        active = false;
        TwinHookSlingshotClientHandler.reset();
        resetAbilityKeys();
    }

    /**
     * Both or neither held gives 0, only positive gives 1, only negative gives -1.
     */
    private static int movementAxis(boolean positive, boolean negative) {
        return positive == negative ? 0 : positive ? 1 : -1;
    }

    private static void sendAbilityInput(class_310 client, int index, boolean down) {
        // Slots are sent 1-based, and the two movement axes are sampled at the moment of sending.
        ClientPlayNetworking.send(new UseNonShifterAbilityPacket(
                index + 1,
                movementAxis(client.field_1690.field_1894.method_1434(), client.field_1690.field_1881.method_1434()),
                movementAxis(client.field_1690.field_1849.method_1434(), client.field_1690.field_1913.method_1434()),
                down
        ));
    }

    private static boolean isGasBurstSlot(int index) {
        // An empty slot or any other ability gives false.
        return NonShifterLoadoutClientData.get(index + 1)
                .filter("gas_burst"::equals)
                .isPresent();
    }

    private static void releaseHeldGasBurst(class_310 client) {
        if (client.field_1724 == null) {
            return;
        }
        // Only gas_burst slots get a release here; clearing their flag keeps tick from sending a
        // second release.
        for (int i = 0; i < WAS_ABILITY_DOWN.length; i++) {
            if (WAS_ABILITY_DOWN[i] && isGasBurstSlot(i)) {
                sendAbilityInput(client, i, false);
                WAS_ABILITY_DOWN[i] = false;
            }
        }
    }

    /**
     * The order of this array sets the index-to-slot mapping.
     */
    private static class_304[] abilityKeys() {
        return new class_304[] {
                DannysAotClient.SHIFTER_ABILITY_1_KEY,
                DannysAotClient.SHIFTER_ABILITY_2_KEY,
                DannysAotClient.SHIFTER_ABILITY_3_KEY,
                DannysAotClient.SHIFTER_ABILITY_4_KEY,
                DannysAotClient.SHIFTER_ABILITY_5_KEY,
                DannysAotClient.SHIFTER_ABILITY_6_KEY,
                DannysAotClient.SHIFTER_ABILITY_7_KEY,
                DannysAotClient.SHIFTER_ABILITY_8_KEY,
                DannysAotClient.SHIFTER_ABILITY_9_KEY,
        };
    }

    /**
     * Reads the device through GLFW instead of the binding state; a null key, no window or
     * field_16237 gives false, and input types other than the two checked fall back to
     * method_1434.
     */
    private static boolean isPhysicallyDown(class_310 client, class_304 key) {
        if (key == null || client.method_22683() == null) {
            return false;
        }
        class_3675.class_306 input = class_3675.method_15981(key.method_1428());
        if (input == class_3675.field_16237) {
            return false;
        }
        long window = client.method_22683().method_4490();
        if (input.method_1442() == class_3675.class_307.field_1672) {
            return GLFW.glfwGetMouseButton(window, input.method_1444()) == GLFW.GLFW_PRESS;
        }
        if (input.method_1442() == class_3675.class_307.field_1668) {
            return class_3675.method_15987(window, input.method_1444());
        }
        return key.method_1434();
    }

    private static void resetAbilityKeys() {
        Arrays.fill(WAS_ABILITY_DOWN, false);
    }
}
