/*
 * Payload for a rescue line visual between an owner and a target, each identified by UUID, lasting
 * durationTicks ticks. Only the data and its codec are defined here, with no handler.
 */
package net.galdelix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RescueLineVisualPacket(UUID ownerUuid, UUID targetUuid, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<RescueLineVisualPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("galdelix", "rescue_line_visual")
    );

    /**
     * Java evaluates constructor arguments left to right, so in the decoder the two UUID reads
     * fill owner and then target, matching the write order; the duration is read last.
     */
    public static final class_9139<class_9129, RescueLineVisualPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, RescueLineVisualPacket packet) -> {
                buf.method_10797(packet.ownerUuid());
                buf.method_10797(packet.targetUuid());
                buf.method_10804(packet.durationTicks());
            },
            (class_9129 buf) -> new RescueLineVisualPacket(buf.method_10790(), buf.method_10790(), buf.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
