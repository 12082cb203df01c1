/*
 * Client half of the grab-escape key challenge: a challenge packet turns input capture on or off,
 * and each client tick while it is on reads W, A, S and D through GLFW and sends the first fresh
 * press as index 0 to 3. Sending one key turns capture off until the next challenge packet
 * arrives, so each prompt yields at most one input.
 */
package net.galdelix.handler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.galdelix.network.GrabEscapeChallengePacket;
import net.galdelix.network.GrabEscapeInputPacket;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class GrabEscapeChallengeClientHandler {
    private static boolean active;
    private static boolean acceptingInput;
    private static boolean wasWDown;
    private static boolean wasADown;
    private static boolean wasSDown;
    private static boolean wasDDown;

    private GrabEscapeChallengeClientHandler() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Skips the tick when no challenge is open, when this prompt already got its input,
            // when field_1724 is null or when field_1755 is set.
            if (!active || !acceptingInput || client.field_1724 == null || client.field_1755 != null) {
                return;
            }

            boolean wDown = isKeyDown(GLFW.GLFW_KEY_W);
            boolean aDown = isKeyDown(GLFW.GLFW_KEY_A);
            boolean sDown = isKeyDown(GLFW.GLFW_KEY_S);
            boolean dDown = isKeyDown(GLFW.GLFW_KEY_D);

            // Only a fresh press counts: 0 = W, 1 = A, 2 = S, 3 = D
            if (wDown && !wasWDown) {
                sendInput(0);
            } else if (aDown && !wasADown) {
                sendInput(1);
            } else if (sDown && !wasSDown) {
                sendInput(2);
            } else if (dDown && !wasDDown) {
                sendInput(3);
            }

            wasWDown = wDown;
            wasADown = aDown;
            wasSDown = sDown;
            wasDDown = dDown;
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    public static void handleChallengePacket(GrabEscapeChallengePacket packet) {
        class_310.method_1551().execute(() -> {
            active = packet.active();
            acceptingInput = packet.active();
            // A key already held when the prompt arrives does not count until it is released and
            // pressed again.
            captureCurrentKeyStates();
        });
    }

    public static boolean isActive() {
        return active;
    }

    private static void sendInput(int key) {
        // Cleared before sending, so later ticks stay silent until the server's next prompt packet
        // re-enables input.
        acceptingInput = false;
        ClientPlayNetworking.send(new GrabEscapeInputPacket(key));
    }

    private static void captureCurrentKeyStates() {
        wasWDown = isKeyDown(GLFW.GLFW_KEY_W);
        wasADown = isKeyDown(GLFW.GLFW_KEY_A);
        wasSDown = isKeyDown(GLFW.GLFW_KEY_S);
        wasDDown = isKeyDown(GLFW.GLFW_KEY_D);
    }

    private static void reset() {
        active = false;
        acceptingInput = false;
        wasWDown = false;
        wasADown = false;
        wasSDown = false;
        wasDDown = false;
    }

    private static boolean isKeyDown(int keyCode) {
        class_310 minecraft = class_310.method_1551();
        return minecraft.method_22683() != null
                && GLFW.glfwGetKey(minecraft.method_22683().method_4490(), keyCode) == GLFW.GLFW_PRESS;
    }
}
