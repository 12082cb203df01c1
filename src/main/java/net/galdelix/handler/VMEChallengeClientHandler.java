package net.galdelix.handler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.galdelix.network.VMETestChallengePacket;
import net.galdelix.network.VMETestInputPacket;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side handler that detects WASD key presses during a challenge.
 * Sends them to the server.
 */
@Environment(EnvType.CLIENT)
public class VMEChallengeClientHandler {

    private static boolean inChallenge = false;
    private static int currentExpectedKey = -1;

    // Track held keys to detect new presses only (prevent spam from holding)
    private static boolean wasWDown = false;
    private static boolean wasADown = false;
    private static boolean wasSDown = false;
    private static boolean wasDDown = false;

    public static void register() {
        // Detect key presses each tick during challenge
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Nothing is polled until a challenge packet with a key other than -1 has arrived.
            if (!inChallenge || client.field_1724 == null) return;

            boolean wDown = isKeyDown(GLFW.GLFW_KEY_W);
            boolean aDown = isKeyDown(GLFW.GLFW_KEY_A);
            boolean sDown = isKeyDown(GLFW.GLFW_KEY_S);
            boolean dDown = isKeyDown(GLFW.GLFW_KEY_D);

            // Only send when key goes from not-pressed to pressed (new press)
            if (wDown && !wasWDown) {
                sendKeyInput(0);
            } else if (aDown && !wasADown) {
                sendKeyInput(1);
            } else if (sDown && !wasSDown) {
                sendKeyInput(2);
            } else if (dDown && !wasDDown) {
                sendKeyInput(3);
            }

            // All four previous states update even when nothing was sent, so a second key pressed
            // in the same tick is never sent later.
            wasWDown = wDown;
            wasADown = aDown;
            wasSDown = sDown;
            wasDDown = dDown;
        });
    }

    private static boolean isKeyDown(int keyCode) {
        return GLFW.glfwGetKey(
                class_310.method_1551().method_22683().method_4490(),
                keyCode) == GLFW.GLFW_PRESS;
    }

    private static void sendKeyInput(int key) {
        ClientPlayNetworking.send(new VMETestInputPacket(key));
    }

    /**
     * Called when the server sends a challenge update.
     * key >= 0 = start/continue challenge expecting that key (0=W, 1=A, 2=S, 3=D)
     * key == -1 = challenge ended
     */
    public static void handleChallengePacket(VMETestChallengePacket packet) {
        class_310.method_1551().execute(() -> {
            // Only -1 ends the challenge. Any other value, including one outside 0 to 3, starts or
            // continues it.
            if (packet.keyToPress() == -1) {
                // Challenge ended
                inChallenge = false;
                currentExpectedKey = -1;
            } else {
                inChallenge = true;
                currentExpectedKey = packet.keyToPress();
            }
        });
    }

    public static boolean isInChallenge() { return inChallenge; }
    public static int getCurrentExpectedKey() { return currentExpectedKey; }
}
