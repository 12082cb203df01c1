/*
 * Server handler for a player's custom skin request. The trimmed URL either clears the player's
 * entry in the shared CUSTOM_SKINS map (empty URL) or replaces it (URL up to 512 characters). In
 * both cases a SkinUpdateS2CPacket with the player's UUID, the trimmed URL and the slim flag goes
 * to every player in the server's list, the sender included. Longer URLs get an error message and
 * change nothing.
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
import net.galdelix.GaldeLixMod;

public record SkinUpdateC2SPacket(String skinUrl, boolean isSlimModel) implements class_8710 {
    public static final class_8710.class_9154<SkinUpdateC2SPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "skin_update_c2s"));
    public static final class_9139<class_9129, SkinUpdateC2SPacket> CODEC = class_9139.method_56435(
            class_9135.field_48554, SkinUpdateC2SPacket::skinUrl,
            class_9135.field_48547, SkinUpdateC2SPacket::isSlimModel,
            SkinUpdateC2SPacket::new
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(SkinUpdateC2SPacket payload, ServerPlayNetworking.Context context) {
        // The player is read from the context before the task is queued, and the lambda captures
        // it.
        var player = context.player();

        context.server().execute(() -> {
            // Trim URL
            String url = payload.skinUrl().trim();

            // Whitespace-only input also trims to empty, so it clears the skin instead of storing
            // blanks.
            if (url.isEmpty()) {
                // Remove custom skin
                GaldeLixMod.CUSTOM_SKINS.remove(player.method_5667());
                GaldeLixMod.LOGGER.info("Player {} cleared their custom skin", player.method_5477().getString());
            } else {
                // Validate URL length
                if (url.length() > 512) {
                    // The limit applies after trimming: a 520-character string with ten trailing
                    // spaces is 510 long and is accepted.
                    player.method_43496(class_2561.method_43470("§cSkin URL is too long!"));
                    // Returning here skips the broadcast, so no update packet is sent for a
                    // rejected URL.
                    return;
                }

                // Store custom skin
                GaldeLixMod.CUSTOM_SKINS.put(player.method_5667(),
                        new GaldeLixMod.CustomSkinData(url, payload.isSlimModel()));
                GaldeLixMod.LOGGER.info("Player {} set custom skin: {} (Slim: {})",
                        player.method_5477().getString(), url, payload.isSlimModel());
            }

            // Broadcast to all players
            SkinUpdateS2CPacket packet = new SkinUpdateS2CPacket(
                    player.method_5667().toString(),
                    url,
                    payload.isSlimModel()
            );

            // On a clear, the broadcast carries an empty URL together with the received slim flag.
            for (class_3222 onlinePlayer : context.server().method_3760().method_14571()) {
                ServerPlayNetworking.send(onlinePlayer, packet);
            }
        });
    }
}
