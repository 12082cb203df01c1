/*
 * Server handler for the client's request to open the Titan Storage wheel. If the player has no
 * stored Titans, it shows a translated message with the overlay flag set to true and sends nothing
 * else. Otherwise it replies with a SyncAvailableTitansPacket listing the available Titans and the
 * active one, or an empty string when none is active.
 */
package net.galdelix.network;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.data.TitanStorageData;
import net.galdelix.handler.TitanSwapHandler;
import net.galdelix.util.TitanUtil;

/**
 * C2S Packet: Opens the Titan Storage radial wheel
 */
public record OpenTitanWheelPacket() implements class_8710 {
    public static final class_8710.class_9154<OpenTitanWheelPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("galdelix", "open_titan_wheel")
    );

    public static final class_9139<class_9129, OpenTitanWheelPacket> CODEC =
            class_9139.method_56431(new OpenTitanWheelPacket());

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * Handle packet on server - opens Titan Storage wheel and syncs the available titans
     */
    public static void handle(OpenTitanWheelPacket packet, ServerPlayNetworking.Context context) {
        // Runs on the server thread, like the other request handlers that queue their work.
        context.server().execute(() -> {
            var player = context.player();

            // The early return means no sync packet goes back for an empty storage, only the
            // message.
            if (TitanStorageData.getStoredTitans(player).isEmpty()) {
                player.method_7353(class_2561.method_43471("message.galdelix.titan_storage.none"), true);
                return;
            }

            // Get all available Titans
            List<String> available = TitanSwapHandler.getAvailableTitans(player);
            // An empty string stands for no active Titan here, unlike the skills request, which
            // falls back to the first available Titan.
            String activeTitan = TitanUtil.getActiveTitan(player).orElse("");

            // Send sync packet
            ServerPlayNetworking.send(player, new SyncAvailableTitansPacket(
                    available,
                    activeTitan
            ));
        });
    }
}
