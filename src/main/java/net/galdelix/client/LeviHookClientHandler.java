/*
 * On each client-tick start, finds the LeviTitanEntity the local player rides and controls. It
 * packs the hook and movement inputs into a bitmask, feeds that bitmask to the entity's local
 * prediction, and sends it to the server. When the ridden entity changes, prediction on the old
 * one is stopped and the send state is reset.
 */
package net.galdelix.client;

import daot.CombatModeState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.galdelix.entity.LeviTitanEntity;
import net.galdelix.network.LeviHookInputPacket;

@Environment(EnvType.CLIENT)
public final class LeviHookClientHandler {
    private static LeviTitanEntity previous;
    private static int previousKeys = -1;
    private static int heartbeat;

    private LeviHookClientHandler() {
    }

    public static void initialize() {
        ClientTickEvents.START_CLIENT_TICK.register(LeviHookClientHandler::tick);
    }

    private static void tick(class_310 mc) {
        LeviTitanEntity levi = mc.field_1724 != null
                && mc.field_1724.method_5854() instanceof LeviTitanEntity current
                && current.method_5642() == mc.field_1724 ? current : null;
        if (previous != levi) {
            if (previous != null) {
                previous.hooks().stopPrediction();
            }
            previous = levi;
            // Setting previousKeys to -1 never matches a real bitmask, so the first tick on a new
            // entity always sends.
            previousKeys = -1;
            heartbeat = 0;
        }
        if (levi == null) {
            return;
        }

        int keys = 0;
        // Inputs are read only with no screen open, the window focused and hooks usable; otherwise
        // a mask of 0 is predicted and sent.
        if (mc.field_1755 == null && mc.method_1569() && levi.hooks().usable()) {
            if (CombatModeState.isLeftHookDown()) keys |= 1;
            if (CombatModeState.isRightHookDown()) keys |= 2;
            if (mc.field_1690.field_1903.method_1434()) keys |= 4;
            if (mc.field_1690.field_1913.method_1434()) keys |= 8;
            if (mc.field_1690.field_1849.method_1434()) keys |= 16;
        }
        levi.hooks().predictInput(keys);
        // A changed mask sends at once. An unchanged mask increments heartbeat and is re-sent
        // every third tick. Nothing is counted while the packet cannot be sent.
        if (ClientPlayNetworking.canSend(LeviHookInputPacket.TYPE)
                && (keys != previousKeys || ++heartbeat >= 3)) {
            ClientPlayNetworking.send(new LeviHookInputPacket(
                    levi.method_5628(),
                    keys,
                    mc.field_1724.method_36454(),
                    mc.field_1724.method_36455()));
            previousKeys = keys;
            heartbeat = 0;
        }
    }
}
