/*
 * Answers a client request for the Titan Skills screen by pushing three syncs to the requesting
 * player on the server thread: titan ability assignments, the non-shifter ability loadout, and a
 * SyncTitanSkillsPacket carrying the available Titans and the active one. When no Titan is active,
 * the first available Titan is reported instead, or an empty string if none are available. The
 * request itself carries no data.
 */
package net.galdelix.network;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.data.NonShifterAbilityLoadoutData;
import net.galdelix.handler.TitanSwapHandler;
import net.galdelix.util.TitanUtil;

public record OpenTitanSkillsPacket() implements class_8710 {
    public static final class_8710.class_9154<OpenTitanSkillsPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("galdelix", "open_titan_skills")
    );

    /**
     * Built from one shared instance; the record has no components, so there is nothing to encode
     * and decoding yields an equal empty packet.
     */
    public static final class_9139<class_9129, OpenTitanSkillsPacket> CODEC =
            class_9139.method_56431(new OpenTitanSkillsPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Request server to open the Titan Skills screen
     */
    public static void handle(OpenTitanSkillsPacket packet, ServerPlayNetworking.Context context) {
        // The work is queued onto the server thread, so player data is read and the replies are
        // sent there rather than on the network thread.
        context.server().execute(() -> {
            var player = context.player();

            // Get available Titans
            List<String> availableTitans = TitanSwapHandler.getAvailableTitans(player);

            // Get active Titan
            String activeTitan = TitanUtil.getActiveTitan(player)
                    .orElse(availableTitans.isEmpty() ? "" : availableTitans.getFirst());

            // Sync current abilities
            AssignTitanAbilityPacket.sync(player);

            // Defaults are set before the loadout sync so that the packet sent next already
            // reflects them.
            NonShifterAbilityLoadoutData.initializeDefaults(player);
            AssignNonShifterAbilityPacket.sync(player);

            // Send sync packet
            ServerPlayNetworking.send(player, new SyncTitanSkillsPacket(
                    availableTitans,
                    activeTitan
            ));
        });
    }
}
