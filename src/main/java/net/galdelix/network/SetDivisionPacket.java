/*
 * Lets a player choose a division once. The client sends a numeric id, which the server maps with
 * DivisionType.byId. Ids that map to NONE are ignored, and a player who already has a division
 * gets a refusal message. Otherwise the division is stored, joined and progress messages are sent,
 * and rank data is resynced with a SyncRankPacket.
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
import net.galdelix.data.PlayerRankData;
import net.galdelix.rank.DivisionType;

public record SetDivisionPacket(int divisionId) implements class_8710 {
    public static final class_8710.class_9154<SetDivisionPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("galdelix", "set_division")
    );

    public static final class_9139<class_9129, SetDivisionPacket> CODEC = class_9139.method_56434(
            class_9135.field_49675, SetDivisionPacket::divisionId,
            SetDivisionPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(SetDivisionPacket packet, ServerPlayNetworking.Context context) {
        class_3222 player = context.player();
        DivisionType division = DivisionType.byId(packet.divisionId());

        // NONE is treated as invalid input and dropped without any reply to the player.
        if (division == DivisionType.NONE) {
            return; // Invalid division
        }

        // The division check below runs before setDivision, so a division cannot be changed once
        // it has been chosen through this packet.
        PlayerRankData data = PlayerRankData.get(player);

        // Check if already has division
        if (data.hasDivision()) {
            player.method_43496(class_2561.method_43471("message.galdelix.rank.has_division"));
            return;
        }

        // Set division
        data.setDivision(division);
        player.method_43496(class_2561.method_43469(
                "message.galdelix.rank.joined_division",
                division.getTranslatedDisplayName(),
                data.getRank().getTranslatedDisplayName()
        ));

        player.method_43496(class_2561.method_43469(
                "message.galdelix.rank.progress_info",
                data.getKillsTowardsNextRank(),
                data.getKillsRequiredForNextRank()
        ));

        // Sync to client
        SyncRankPacket syncPacket = new SyncRankPacket(
                data.getDivision().name(),
                data.getRank().name(),
                data.getTotalTitanKills(),
                data.getKillsTowardsNextRank(),
                data.getKillsRequiredForNextRank()
        );
        // The sync sends the same five fields as the full player-data sync, in the same order, so
        // the client's rank data is current right after joining.
        ServerPlayNetworking.send(player, syncPacket);
    }
}
