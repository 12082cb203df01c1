/*
 * Carries one treatment action from a client's medical session to MedicalManager.handleAction on
 * the server. The record holds a session id, an operation, a body part, an optional injury id, a
 * treatment action and the revision the client expects. The codec is written by hand so that the
 * injury id can be absent.
 */
package net.galdelix.network;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.medical.MedicalManager;

public record MedicalActionPacket(UUID sessionId, String operation, String bodyPart, UUID injuryId, String treatmentAction,
                                  int expectedRevision) implements class_8710 {

    /**
     * One cap for every string field, applied on both write and read, so a longer string fails to
     * encode or decode.
     */
    private static final int MAX_ID_LENGTH = 48;
    public static final class_8710.class_9154<MedicalActionPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "medical_action"));
    public static final class_9139<class_9129, MedicalActionPacket> CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10797(packet.sessionId());
        buf.method_10788(packet.operation(), MAX_ID_LENGTH);
        buf.method_10788(packet.bodyPart(), MAX_ID_LENGTH);
        // A boolean presence flag comes before the optional injury UUID, and the reader checks the
        // same flag. A null injuryId therefore adds only the flag and decodes back to null.
        buf.method_52964(packet.injuryId() != null);
        if (packet.injuryId() != null) buf.method_10797(packet.injuryId());
        buf.method_10788(packet.treatmentAction(), MAX_ID_LENGTH);
        buf.method_10804(packet.expectedRevision());
    }, buf -> new MedicalActionPacket(buf.method_10790(), buf.method_10800(MAX_ID_LENGTH),
            buf.method_10800(MAX_ID_LENGTH), buf.readBoolean() ? buf.method_10790() : null,
            buf.method_10800(MAX_ID_LENGTH), buf.method_10816()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(MedicalActionPacket packet, ServerPlayNetworking.Context context) {
        // Nothing is validated here; the sending player, the session id and expectedRevision all
        // go to MedicalManager as received.
        context.server().execute(() -> MedicalManager.handleAction(context.player(), packet));
    }
}
