/*
 * Client-to-server packet reporting which key the player pressed, as one int encoded with a
 * single-field composite codec. Its W, A, S and D constants use the same 0 to 3 values as
 * VMETestChallengePacket but define no "none" value. handle moves onto the server thread and
 * passes the sending player and the raw int to VMETestHandler.handleKeyInput without checking it
 * against those constants.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.handler.VMETestHandler;

/**
 * Sends VME test input from client to server
 */
public record VMETestInputPacket(int keyPressed) implements class_8710 {
    public static final class_8710.class_9154<VMETestInputPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "vme_test_input"));
    public static final class_9139<class_9129, VMETestInputPacket> CODEC = class_9139.method_56434(
            class_9135.field_49675, VMETestInputPacket::keyPressed,
            VMETestInputPacket::new
    );
    
    // Key constants
    public static final int KEY_W = 0;
    public static final int KEY_A = 1;
    public static final int KEY_S = 2;
    public static final int KEY_D = 3;
    
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void handle(VMETestInputPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_3222 player = context.player();
            VMETestHandler.handleKeyInput(player, packet.keyPressed);
        });
    }
}
