/*
 * Lets a squad leader remove a member. The handler ignores unknown squads and non-leaders without
 * any message. It removes the member through SquadManager, messages and clears the kicked player
 * if they are online, and confirms to the leader. It then sends a SyncSquadPacket with the current
 * member list to every online member.
 */
package net.galdelix.network;

import java.util.ArrayList;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.squad.SquadManager;

public record KickMemberPacket(String squadName, UUID memberId) implements class_8710 {

    public static final class_8710.class_9154<KickMemberPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "kick_member"));

    /**
     * The codec writes the squad name first and the member UUID second, and the decoder reads them
     * in that order.
     */
    public static final class_9139<class_9129, KickMemberPacket> CODEC =
            class_9139.method_56435(class_9135.field_48554, KickMemberPacket::squadName,
                    class_4844.field_48453, KickMemberPacket::memberId,
                    KickMemberPacket::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(KickMemberPacket packet, ServerPlayNetworking.Context context) {
        class_3222 player = context.player();
        SquadManager.SquadInfo squad = SquadManager.getSquad(packet.squadName());

        if (squad == null) {
            return;
        }

        if (!squad.getLeader().equals(player.method_5667())) {
            return;
        }

        SquadManager.removeFromSquad(packet.squadName(), packet.memberId());

        class_3222 kickedPlayer = player.method_5682().method_3760().method_14602(packet.memberId());
        if (kickedPlayer != null) {
            kickedPlayer.method_43496(class_2561.method_43469("message.galdelix.squad.kicked", new Object[]{packet.squadName()}));
            ClearSquadPacket.sendToPlayer(kickedPlayer);
        }

        // The confirmation shows only the first 8 characters of the UUID string, so
        // 123e4567-e89b-12d3-a456-426614174000 is shown as 123e4567.
        player.method_43496(class_2561.method_43469("message.galdelix.squad.kick_success", new Object[]{packet.memberId().toString().substring(0, 8)}));

        // Sync to all remaining members
        SyncSquadPacket syncPacket = new SyncSquadPacket(
            packet.squadName(),
            squad.getLeader(),
            new ArrayList<>(squad.getMembers())
        );

        // The member list is read after removeFromSquad, from the SquadInfo fetched before
        // removal, so the sync shows whatever that object holds at this point. Offline members
        // return null and are skipped.
        for (UUID memberId : squad.getMembers()) {
            class_3222 member = player.method_5682().method_3760().method_14602(memberId);
            if (member != null) {
                ServerPlayNetworking.send(member, syncPacket);
            }
        }
    }
}
