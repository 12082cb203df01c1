/*
 * Pairs a player's UUID with a float external bleeding rate in one payload. The hand-written codec
 * writes the UUID first and the float second, and the reader consumes them in that same order.
 */
package net.galdelix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MedicalBleedingSyncPacket(UUID playerUuid, float externalBleedingRate) implements class_8710 {

    public static final class_8710.class_9154<MedicalBleedingSyncPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "medical_bleeding_sync"));

    public static final class_9139<class_9129, MedicalBleedingSyncPacket> CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10797(packet.playerUuid());
        buf.method_52941(packet.externalBleedingRate());
    }, buf -> new MedicalBleedingSyncPacket(buf.method_10790(), buf.readFloat()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
