/*
 * Handles a client request to resend all of the player's progression state, in a fixed order:
 * rank, skill data, family, squad, Titan power, then Titan levels. Rank, skill and family data are
 * sent unconditionally. Squad data goes out only when the player is in a squad whose info
 * SquadManager can still find. Titan power is sent as a name string, "NONE" when the player holds
 * none of the six checked powers. Titan levels are pushed by PlayerTitanLevelData itself rather
 * than by a packet built here.
 */
package net.galdelix.network;

import daot.TitanPowerData;
import daot.TitanPowerType;

import java.util.ArrayList;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerTitanLevelData;
import net.galdelix.data.SquadData;
import net.galdelix.squad.SquadManager;

/**
 * C2S Packet: Client requests server to sync all player data
 */
public record RequestPlayerDataSyncPacket() implements class_8710 {
    public static final class_8710.class_9154<RequestPlayerDataSyncPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("galdelix", "request_player_data_sync")
    );

    public static final class_9139<class_9129, RequestPlayerDataSyncPacket> CODEC =
            class_9139.method_56431(new RequestPlayerDataSyncPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Handle packet on server - sync all player-related data
     */
    public static void handle(RequestPlayerDataSyncPacket packet, ServerPlayNetworking.Context context) {
        var player = context.player();

        // 1. Sync rank data
        PlayerRankData rankData = PlayerRankData.get(player);
        // Division and rank travel as enum constant names via name(), followed by total kills and
        // the current and required counts for the next rank, in the same field order
        // SetDivisionPacket uses.
        SyncRankPacket rankPacket = new SyncRankPacket(
                rankData.getDivision().name(),
                rankData.getRank().name(),
                rankData.getTotalTitanKills(),
                rankData.getKillsTowardsNextRank(),
                rankData.getKillsRequiredForNextRank()
        );
        ServerPlayNetworking.send(player, rankPacket);

        // 2. Sync skill data
        SyncSkillDataPacket.send(player);

        // 3. Sync family data
        PlayerFamilyData familyData = PlayerFamilyData.get(player);
        SyncFamilyPacket familyPacket = new SyncFamilyPacket(familyData.getFamily().name());
        ServerPlayNetworking.send(player, familyPacket);

        // 4. Sync squad data (if in squad)
        SquadData squadData = SquadData.get(player);
        if (squadData.isInSquad()) {
            SquadManager.SquadInfo squadInfo =
                    SquadManager.getSquad(squadData.getSquadName());
            // A squad name can be recorded on the player while SquadManager returns null for it;
            // in that case no squad packet is sent.
            if (squadInfo != null) {
                // The members are copied into a new ArrayList, so the packet holds its own list
                // rather than the squad's collection.
                SyncSquadPacket squadPacket = new SyncSquadPacket(
                        squadInfo.getName(),
                        squadInfo.getLeader(),
                        new ArrayList<>(squadInfo.getMembers())
                );
                ServerPlayNetworking.send(player, squadPacket);
            }
        }

        // 5. Sync titan power (if has one)
        try {
            // Any exception in this block, whether from the lookup or from the send, is swallowed.
            // The client then gets no power packet, but step 6 still runs.
            TitanPowerData powerData = TitanPowerData.get(player.method_51469());
            // Defaults to NONE. The chain below checks the powers in a fixed order, and the first
            // type whose holder UUID equals this player's UUID wins, so a player listed for both
            // ATTACK and BEAST is reported as ATTACK.
            String powerType = "NONE";

            // Each holder lookup can return null, so it is null-checked before equals is called;
            // the lookup runs twice per type.
            if (powerData.getPlayerWithPower(TitanPowerType.ATTACK) != null &&
                    powerData.getPlayerWithPower(TitanPowerType.ATTACK).equals(player.method_5667())) {
                powerType = "ATTACK";
            } else if (powerData.getPlayerWithPower(TitanPowerType.COLOSSAL) != null &&
                    powerData.getPlayerWithPower(TitanPowerType.COLOSSAL).equals(player.method_5667())) {
                powerType = "COLOSSAL";
            } else if (powerData.getPlayerWithPower(TitanPowerType.ARMORED) != null &&
                    powerData.getPlayerWithPower(TitanPowerType.ARMORED).equals(player.method_5667())) {
                powerType = "ARMORED";
            } else if (powerData.getPlayerWithPower(TitanPowerType.BEAST) != null &&
                    powerData.getPlayerWithPower(TitanPowerType.BEAST).equals(player.method_5667())) {
                powerType = "BEAST";
            } else if (powerData.getPlayerWithPower(TitanPowerType.FEMALE) != null &&
                    powerData.getPlayerWithPower(TitanPowerType.FEMALE).equals(player.method_5667())) {
                powerType = "FEMALE";
            } else if (powerData.getPlayerWithPower(TitanPowerType.WARHAMMER) != null &&
                    powerData.getPlayerWithPower(TitanPowerType.WARHAMMER).equals(player.method_5667())) {
                powerType = "WARHAMMER";
            }

            SyncTitanPowerPacket titanPacket = new SyncTitanPowerPacket(powerType);
            ServerPlayNetworking.send(player, titanPacket);
        } catch (Exception e) {
            // Silent error
        }
        // 6. Sync titan levels/XP progress
        PlayerTitanLevelData titanLevelData =
                PlayerTitanLevelData.get(player);
        // Level and XP progress are sent by the data object's own sync method.
        titanLevelData.sync(player);
    }
}
