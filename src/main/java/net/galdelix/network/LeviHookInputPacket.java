/*
 * Defines the client-to-server packet that steers a LeviTitanEntity's hooks, and registers both
 * its payload type and the server receiver for it. The receiver queues its work on the server and
 * drops the packet unless the sender is riding that exact titan, is its method_5642 entity and
 * matches its shifter UUID, and unless the key bits and angles are valid. Only a packet that
 * passes every check reaches levi.hooks().acceptInput with its keys, yaw and pitch.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.entity.LeviTitanEntity;

public record LeviHookInputPacket(int titanId, int keys, float yaw, float pitch) implements class_8710 {
    public static final class_8710.class_9154<LeviHookInputPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "levi_hook_input"));
    /**
     * Encodes the four fields in record order, two ints and then two floats, and rebuilds the
     * record through its canonical constructor.
     */
    public static final class_9139<class_9129, LeviHookInputPacket> CODEC = class_9139.method_56905(class_9135.field_49675, LeviHookInputPacket::titanId, class_9135.field_49675, LeviHookInputPacket::keys, class_9135.field_48552, LeviHookInputPacket::yaw, class_9135.field_48552, LeviHookInputPacket::pitch, LeviHookInputPacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Must run once before any client sends this payload, since this is where the client-to-server
     * payload type is registered along with the receiver.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
        ServerPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> context.server().execute(() -> {
            class_3222 player = context.player();
            class_1297 vehicle = player.method_5854();
            if (!(vehicle instanceof LeviTitanEntity)) {
                return;
            }
            LeviTitanEntity levi = (LeviTitanEntity)vehicle;
            // All three checks must pass. A titanId that differs from this titan's method_5628 id
            // means the input was aimed elsewhere, so it is ignored.
            if (levi.method_5628() != packet.titanId || levi.method_5642() != player || !player.method_5667().equals(levi.getShifterUUID())) {
                return;
            }
            // Only the five lowest key bits are valid input
            if ((packet.keys & 0xFFFFFFE0) != 0 || !Float.isFinite(packet.yaw) || !Float.isFinite(packet.pitch)) {
                return;
            }
            levi.hooks().acceptInput(packet.keys, packet.yaw, packet.pitch);
        }));
    }
}
