/*
 * Client-to-server signal that the player starts or stops a revive intent on the target identified
 * by targetUuid. The server passes the flag to DownedPlayerHandler on the server thread.
 */
package net.galdelix.network;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.handler.DownedPlayerHandler;

public record ReviveIntentPacket(UUID targetUuid, boolean active) implements class_8710 {
    public static final class_8710.class_9154<ReviveIntentPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("galdelix", "revive_intent")
    );

    public static final class_9139<class_9129, ReviveIntentPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, ReviveIntentPacket packet) -> {
                // The wire order is UUID then boolean, and the decoder reads them back in the same
                // order.
                buf.method_10797(packet.targetUuid());
                buf.method_52964(packet.active());
            },
            (class_9129 buf) -> new ReviveIntentPacket(buf.method_10790(), buf.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(ReviveIntentPacket packet, ServerPlayNetworking.Context context) {
        // The sender is taken from the connection context, not from the payload, so the packet
        // only needs to carry the target and the flag.
        context.server().execute(() -> DownedPlayerHandler.setReviveIntent(context.player(), packet.targetUuid(), packet.active()));
    }
}
