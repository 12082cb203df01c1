/*
 * Pairs a player's UUID with an int limb mask. The codec writes the UUID and then the mask with
 * method_10804, and reads them back in the same order with the matching method_10816.
 */
package net.galdelix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record MedicalLimbSyncPacket(UUID playerUuid, int limbMask) implements class_8710 {

    public static final class_8710.class_9154<MedicalLimbSyncPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "medical_limb_sync"));

    public static final class_9139<class_9129, MedicalLimbSyncPacket> CODEC = class_9139.method_56437((buf, packet) -> {
        buf.method_10797(packet.playerUuid());
        buf.method_10804(packet.limbMask());
    }, buf -> new MedicalLimbSyncPacket(buf.method_10790(), buf.method_10816()));

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
