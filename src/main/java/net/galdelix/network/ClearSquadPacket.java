/*
 * A payload with no fields under the id "galdelix:clear_squad", sent from the server to one
 * player.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClearSquadPacket() implements class_8710 {
    public static final class_8710.class_9154<ClearSquadPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("galdelix", "clear_squad")
    );

    /**
     * The unit codec writes no bytes and decodes to this single shared instance.
     */
    public static final class_9139<class_9129, ClearSquadPacket> CODEC =
        class_9139.method_56431(new ClearSquadPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
    
    public static void sendToPlayer(class_3222 player) {
        ServerPlayNetworking.send(player, new ClearSquadPacket());
    }
}
