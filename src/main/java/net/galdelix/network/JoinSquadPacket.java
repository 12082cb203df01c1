/*
 * Lets a player join an existing squad by name. The handler rejects a player whose SquadData
 * already marks them as in a squad, then asks SquadManager to add them. On success it updates
 * their SquadData, messages the leader and the joiner, and sends a fresh SyncSquadPacket to every
 * online member. Any false return from addToSquad is reported as squad not found.
 */
package net.galdelix.network;

import java.util.ArrayList;
import java.util.UUID;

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

/**
 * Client -> Server packet to join an existing squad by name.
 */
public record JoinSquadPacket(String squadName) implements class_8710 {

    public static final class_8710.class_9154<JoinSquadPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "join_squad"));

    public static final class_9139<class_9129, JoinSquadPacket> CODEC =
            class_9139.method_56434(class_9135.field_48554, JoinSquadPacket::squadName, JoinSquadPacket::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Handle the packet on the server.
     * Verifies the squad exists and adds the player to it.
     */
    public static void handle(JoinSquadPacket packet, ServerPlayNetworking.Context context) {
        class_3222 player = context.player();

        // Players already in a squad cannot join another
        SquadData data = SquadData.get(player);
        // This guard reads the player's own SquadData rather than SquadManager, so it holds only
        // while the two agree.
        if (data.isInSquad()) {
            player.method_43496(class_2561.method_43471("message.galdelix.squad.already_in"));
            return;
        }

        if (SquadManager.addToSquad(packet.squadName(), player.method_5667())) {
            // getSquad is called right after a successful add and its result is used without a
            // null check, so this relies on the squad still being found.
            SquadManager.SquadInfo squad = SquadManager.getSquad(packet.squadName());

            // Sync squad data
            data.setSquadName(packet.squadName());
            data.setSquadLeader(squad.getLeader());
            data.setInSquad(true);
            data.addMember(player.method_5667());

            player.method_6047();
            player.method_6079();

            // The leader is messaged only when online; a null lookup skips the notice.
            class_3222 leader = player.method_5682().method_3760().method_14602(squad.getLeader());
            if (leader != null) {
                leader.method_43496(class_2561.method_43469("message.galdelix.squad.player_joined", new Object[]{player.method_5477().getString(), packet.squadName()}));
            }
            player.method_43496(class_2561.method_43469("message.galdelix.squad.joined", new Object[]{packet.squadName()}));

            // Sync to all members in the squad
            SyncSquadPacket syncPacket = new SyncSquadPacket(
                packet.squadName(),
                squad.getLeader(),
                new ArrayList<>(squad.getMembers())
            );

            // Send to all squad members using the player's server
            for (UUID memberId : squad.getMembers()) {
                // Each online member gets the same packet, which holds a copy of the member list
                // taken after the join; members whose lookup returns null are skipped.
                class_3222 member = player.method_5682().method_3760().method_14602(memberId);
                if (member != null) {
                    ServerPlayNetworking.send(member, syncPacket);
                }
            }
        } else {
            player.method_43496(class_2561.method_43471("message.galdelix.squad.not_found"));
        }
    }
}
