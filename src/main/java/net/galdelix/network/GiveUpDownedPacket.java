/*
 * A downed player sends this request, which carries no data, to give up. The handler only
 * schedules DownedPlayerHandler.giveUp for the sender on the server thread, so every check on the
 * player's state is left to that method.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.handler.DownedPlayerHandler;

public record GiveUpDownedPacket() implements class_8710 {

    public static final class_8710.class_9154<GiveUpDownedPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "give_up_downed"));

    /**
     * The codec carries no data and always yields the one prebuilt instance.
     */
    public static final class_9139<class_9129, GiveUpDownedPacket> CODEC =
            class_9139.method_56431(new GiveUpDownedPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void handle(GiveUpDownedPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> DownedPlayerHandler.giveUp(context.player()));
    }
}
