/*
 * Packet carrying one player's hook state, keyed by UUID: an active flag and the left and right
 * hook positions as raw coordinates. The codec is written out by hand. encode writes a UUID, a
 * boolean, then six doubles in the order left x, y, z, right x, y, z. decode reads them back in
 * exactly that order into the constructor.
 */
package net.galdelix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Hook sync packet: carries a player's hook state (active flag and the
 * left and right hook positions).
 */
public record VMEHookSyncPacket(UUID playerUuid, boolean active,
                                double leftX, double leftY, double leftZ,
                                double rightX, double rightY, double rightZ) implements class_8710 {
    public static final class_8710.class_9154<VMEHookSyncPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "vme_hook_sync"));
    /**
     * Fields carry no tags and are matched only by position, so any change to encode needs the
     * same change to decode.
     */
    public static final class_9139<class_9129, VMEHookSyncPacket> CODEC = new class_9139<>() {
        @Override
        public VMEHookSyncPacket decode(class_9129 buf) {
            return new VMEHookSyncPacket(buf.method_10790(), buf.readBoolean(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        @Override
        public void encode(class_9129 buf, VMEHookSyncPacket value) {
            buf.method_10797(value.playerUuid());
            buf.method_52964(value.active());
            buf.method_52940(value.leftX());
            buf.method_52940(value.leftY());
            buf.method_52940(value.leftZ());
            buf.method_52940(value.rightX());
            buf.method_52940(value.rightY());
            buf.method_52940(value.rightZ());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
