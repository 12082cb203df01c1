/*
 * Creates a named squad led by the sending player after two checks: the name must be free and the
 * player must not already be in a squad. On success, the player's own squad data records the squad
 * name, the player as leader and sole member, and the in-squad flag.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.data.SquadData;
import net.galdelix.squad.SquadManager;

public record CreateSquadPacket(String squadName) implements class_8710 {
    public static final class_8710.class_9154<CreateSquadPacket> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("galdelix", "create_squad")
    );
    
    public static final class_9139<class_9129, CreateSquadPacket> CODEC = class_9139.method_56434(
        class_9135.field_48554, CreateSquadPacket::squadName,
        CreateSquadPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
    
    /**
     * The checks and the update run directly in this handler, without being scheduled on the
     * server thread.
     */
    public static void handle(CreateSquadPacket packet, ServerPlayNetworking.Context context) {
        class_3222 player = context.player();
        
        // Names are matched through `SquadManager.getSquad`, so a name that is already taken stops
        // the request before the player's data is read.
        if (SquadManager.getSquad(packet.squadName()) != null) {
            player.method_43496(class_2561.method_43471("message.galdelix.squad.exists"));
            return;
        }
        
        SquadData playerData = SquadData.get(player);
        if (playerData.isInSquad()) {
            player.method_43496(class_2561.method_43471("message.galdelix.squad.already_in"));
            return;
        }

        SquadManager.SquadInfo squad = SquadManager.createSquad(packet.squadName(), player.method_5667());
        // If `createSquad` returns null, nothing changes and the player gets no message.
        if (squad != null) {
            playerData.setSquadName(packet.squadName());
            playerData.setSquadLeader(player.method_5667());
            playerData.setInSquad(true);
            playerData.addMember(player.method_5667());
            player.method_6047();
            player.method_6079();

            player.method_43496(class_2561.method_43469("message.galdelix.squad.created", packet.squadName()));
        }
    }
}
