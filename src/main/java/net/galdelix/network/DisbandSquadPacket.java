/*
 * Lets a squad leader disband a squad by name. The handler looks the squad up and rejects an
 * unknown name or a sender who is not the leader, each with a translated message. It then tells
 * each online member and sends them ClearSquadPacket, and only after that removes the squad
 * through SquadManager.
 */
package net.galdelix.network;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.squad.SquadManager;

public record DisbandSquadPacket(String squadName) implements class_8710 {

    public static final class_8710.class_9154<DisbandSquadPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "disband_squad"));

    /**
     * The squad name is the only field, and one string codec both encodes and decodes it.
     */
    public static final class_9139<class_9129, DisbandSquadPacket> CODEC =
            class_9139.method_56434(class_9135.field_48554, DisbandSquadPacket::squadName, DisbandSquadPacket::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(DisbandSquadPacket packet, ServerPlayNetworking.Context context) {
        class_3222 player = context.player();
        SquadManager.SquadInfo squad = SquadManager.getSquad(packet.squadName());

        if (squad == null) {
            player.method_43496(class_2561.method_43471("message.galdelix.squad.not_found"));
            return;
        }

        if (!squad.getLeader().equals(player.method_5667())) {
            player.method_43496(class_2561.method_43471("message.galdelix.squad.not_leader"));
            return;
        }

        // Notify all members
        for (UUID member : squad.getMembers()) {
            // A null lookup means the member is offline, so they are skipped and get neither the
            // message nor ClearSquadPacket.
            class_3222 memberPlayer = player.method_5682().method_3760().method_14602(member);
            if (memberPlayer != null) {
                memberPlayer.method_43496(class_2561.method_43469("message.galdelix.squad.disbanded", new Object[]{packet.squadName()}));
                // Clear their squad data
                ClearSquadPacket.sendToPlayer(memberPlayer);
            }
        }

        // Removal comes last so that the member loop above can still read the squad's members.
        SquadManager.disbandSquad(packet.squadName());
    }
}
