/*
 * Asks the server to close the medical session with the given id for the sending player. The codec
 * carries only the session UUID. handle queues a call to MedicalManager.closeSession with the
 * sender and that id, so MedicalManager decides whether the session belongs to that player.
 */
package net.galdelix.network;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.medical.MedicalManager;

public record MedicalClosePacket(UUID sessionId) implements class_8710 {
    public static final class_8710.class_9154<MedicalClosePacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "medical_close"));
    public static final class_9139<class_9129, MedicalClosePacket> CODEC = class_9139.method_56437((buf, packet) -> buf.method_10797(packet.sessionId()), buf -> new MedicalClosePacket(buf.method_10790()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(MedicalClosePacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> MedicalManager.closeSession(context.player(), packet.sessionId()));
    }
}
