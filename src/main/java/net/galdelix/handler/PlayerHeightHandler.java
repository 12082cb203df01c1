/*
 * Sets each player's size with Pehkui scale commands when they join, respawn, or are loaded into a
 * server world. A stored custom height always wins. Without one, players in one of the listed
 * families are left unchanged when family heights are enabled, and everyone else gets a height
 * derived from their UUID. On respawn, family and custom height are copied to the new player
 * entity before the scale is applied.
 */
package net.galdelix.handler;

import java.util.Locale;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1657;
import net.minecraft.class_3222;
import net.galdelix.GaldeLixConfig;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.family.FamilyType;
import net.galdelix.util.PlayerHeightUtil;

public class PlayerHeightHandler {
    
    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            applyHeight(player);
        });

        // Data is copied before applyHeight runs, so the new player entity already carries the
        // custom height it reads.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            copyData(oldPlayer, newPlayer);
            applyHeight(newPlayer);
        });

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // The client-world check limits this listener to server worlds.
            if (entity instanceof class_3222 player && !world.method_8608()) {
                applyHeight(player);
            }
        });
    }

    /**
     * Non-server players are ignored; both branches send the same pair of commands and differ only
     * in where the height comes from.
     */
    public static void applyHeight(class_1657 player) {
        if (player instanceof class_3222) {
            PlayerFamilyData data = PlayerFamilyData.get(player);

            if (data.hasCustomHeight()) {
                float height = data.getCustomHeight();
                // Locale.US forces a dot as decimal separator, so 1.05 becomes "1.050" and never
                // "1,050".
                String scaleStr = String.format(Locale.US, "%.3f", height);

                String playerName = player.method_5477().getString();

                runCommand((class_3222) player, "scale set pehkui:base " + scaleStr + " " + playerName);
                // Width is reset to 1.0 so that only the base scale carries the height.
                runCommand((class_3222) player, "scale set pehkui:width 1.0 " + playerName);
                
            } else {
                // For families in the list, this returns without sending any command, so their
                // current scale stays unchanged.
                if (GaldeLixConfig.server.familyHeightEnabled) {
                    FamilyType family = data.getFamily();
                    if (hasFamilyWithDimensions(family)) {
                        return;
                    }
                }

                // There is no custom height at this point, so this resolves to the UUID-derived
                // value.
                float height = getEffectiveHeight(player);
                String scaleStr = String.format(Locale.US, "%.3f", height);

                String playerName = player.method_5477().getString();

                runCommand((class_3222) player, "scale set pehkui:base " + scaleStr + " " + playerName);
                runCommand((class_3222) player, "scale set pehkui:width 1.0 " + playerName);
            }
        }
    }

    private static boolean hasFamilyWithDimensions(FamilyType family) {
        return family == FamilyType.SHADIS ||
               family == FamilyType.GRICE ||
               family == FamilyType.KIRSTEIN ||
               family == FamilyType.SPRINGER ||
               family == FamilyType.ARLERT ||
               family == FamilyType.HOOVER ||
               family == FamilyType.LEONHART ||
               family == FamilyType.BRAUN;
    }

    /**
     * Same priority as applyHeight: custom height first, then the UUID-derived height.
     */
    public static float getEffectiveHeight(class_1657 player) {
        PlayerFamilyData data = PlayerFamilyData.get(player);
        if (data.hasCustomHeight()) {
            return data.getCustomHeight();
        }
        
        return PlayerHeightUtil.getHeightForUUID(player.method_5667());
    }

    /**
     * Runs with permission level 4 from the player's own command source, so it does not depend on
     * the player's permissions; nothing runs if the player has no server.
     */
    private static void runCommand(class_3222 player, String command) {
        if (player.method_5682() != null) {
            player.method_5682().method_3734().method_44252(
                player.method_5671().method_9206(4).method_9217(),
                command
            );
        }
    }
    
    /**
     * A custom height is copied only if the old data has one; otherwise whatever the new data
     * holds is left alone.
     */
    private static void copyData(class_3222 original, class_3222
            novo) {
        PlayerFamilyData oldData = PlayerFamilyData.get(original);
        PlayerFamilyData newData = PlayerFamilyData.get(novo);

        newData.setFamily(oldData.getFamily());
        if (oldData.hasCustomHeight()) {
            newData.setCustomHeight(oldData.getCustomHeight());
        }
    }
}
