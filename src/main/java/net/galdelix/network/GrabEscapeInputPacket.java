/*
 * Sends one key choice from client to server during the grab escape challenge. The handler passes
 * the raw int to GrabEscapeHandler.handleChallengeInput on the server thread. getKeyName turns a
 * key code into its letter for display.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.handler.GrabEscapeHandler;

/**
 * C2S packet: sends a key input (0=W, 1=A, 2=S, 3=D) during the challenge.
 */
public record GrabEscapeInputPacket(int keyPressed) implements class_8710 {

    /**
     * Real key codes are the indices 0 to 3, and KEY_NONE at -1 lies outside that range.
     */
    public static final int KEY_NONE = -1;
    public static final int KEY_W    = 0;
    public static final int KEY_A    = 1;
    public static final int KEY_S    = 2;
    public static final int KEY_D    = 3;

    public static final class_8710.class_9154<GrabEscapeInputPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "grab_escape_input"));

    public static final class_9139<class_9129, GrabEscapeInputPacket> CODEC =
            class_9139.method_56434(class_9135.field_49675, GrabEscapeInputPacket::keyPressed, GrabEscapeInputPacket::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void handle(GrabEscapeInputPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() ->
                GrabEscapeHandler.handleChallengeInput(
                        context.player(), packet.keyPressed()));
    }

    /** Returns a display name for the key */
    public static String getKeyName(int key) {
        // Any value other than 0 to 3, such as -1 or 7, falls to the default and yields "?".
        return switch (key) {
            case KEY_W -> "W";
            case KEY_A -> "A";
            case KEY_S -> "S";
            case KEY_D -> "D";
            default -> "?";
        };
    }
}
