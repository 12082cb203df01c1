package net.galdelix.handler;

import java.util.Locale;

import net.galdelix.GaldeLixConfig;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.family.FamilyType;

public class FamilyAttributeHandler {
    public static void register() {
        // Join, respawn and entity load can all fire for the same player, so this runs repeatedly;
        // every value is set absolutely rather than added, so repeats give the same result.
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            applyFamilyAttributes(handler.field_14140);
        });
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            applyFamilyAttributes(newPlayer);
            // Send the player's family to the client
            net.galdelix.data.PlayerFamilyData familyData = net.galdelix.data.PlayerFamilyData.get(newPlayer);
            net.galdelix.family.FamilyType family = familyData.getFamily();
            // The family goes to the client as its enum constant name, so renaming a constant
            // changes what the client receives.
            net.galdelix.network.SyncFamilyPacket packet = new net.galdelix.network.SyncFamilyPacket(family.name());
            net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(newPlayer, packet);
        });
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof net.minecraft.class_3222 player && !world.method_8608()) {
                applyFamilyAttributes(player);
            }
        });
    }

    public static void applyFamilyAttributes(net.minecraft.class_1657 player) {
        // Non-server players are ignored, so callers may pass any player.
        if (!(player instanceof net.minecraft.class_3222 serverPlayer)) return;
        FamilyType family = PlayerFamilyData.get(player).getFamily();
        GaldeLixConfig.FamilyAttributes attributes = GaldeLixConfig.getFamilyAttributes(family);
        applyAttributes(serverPlayer, attributes);

        // Sync family ODM data to client
        syncOdmData(serverPlayer);

        // Sync family stamina bonus to client
        syncStaminaBonus(serverPlayer);
    }

    private static void applyAttributes(net.minecraft.class_3222 player, GaldeLixConfig.FamilyAttributes attributes) {
        String playerName = player.method_5477().getString();
        // Remove the status effect before the base attributes are applied
        player.method_6016(net.minecraft.class_1294.field_5914);
        // Movement Speed
        runCommand(player, String.format(Locale.US,"attribute %s minecraft:generic.movement_speed base set %.6f", playerName, attributes.movementSpeedBase));
        // Attack Damage
        runCommand(player, String.format(Locale.US,"attribute %s minecraft:generic.attack_damage base set %.2f", playerName, attributes.attackDamageBase));
        // Armor
        runCommand(player, String.format(Locale.US,"attribute %s minecraft:generic.armor base set %.2f", playerName, attributes.armorBase));
        // Armor Toughness
        runCommand(player, String.format(Locale.US,"attribute %s minecraft:generic.armor_toughness base set %.2f", playerName, attributes.armorToughnessBase));
        // Max Health, current health clamped to the new maximum
        if (player.method_5996(net.minecraft.class_5134.field_23716) != null) {
            // Set directly instead of by command so health can be clamped in the same step, e.g.
            // max 20 to 16 with health 20 leaves health at 16.
            player.method_5996(net.minecraft.class_5134.field_23716).method_6192(attributes.maxHealthBase);
            player.method_6033(Math.min(player.method_6032(), player.method_6063()));
        }
        // Scaling using PEHKUI commands directly
        runCommand(player, String.format(Locale.US,"scale set pehkui:width %.3f %s", attributes.widthScale, playerName));
        // Scaling for height/base scale only if family height enabled
        if (GaldeLixConfig.server.familyHeightEnabled) {
            runCommand(player, String.format(Locale.US,"scale set pehkui:height %.3f %s", attributes.heightScale, playerName));
            runCommand(player, String.format(Locale.US,"scale set pehkui:base %.3f %s", attributes.baseScale, playerName));
        } else {
            // Reset height scale to 1.0 when family height is disabled
            runCommand(player, String.format(Locale.US,"scale set pehkui:height 1.000 %s", playerName));
            // Base scale is not reset
        }
    }

     // Sync family stamina bonus to client
     private static void syncStaminaBonus(net.minecraft.class_3222 player) {
        net.galdelix.network.SyncFamilyStaminaBonusPacket.sendToPlayer(player);
        updateDannyMaxStamina(player);
    }

    private static void updateDannyMaxStamina(net.minecraft.class_3222 player) {
        // The return value is unused and any exception is discarded, so attribute syncing never
        // fails on this call.
        try {
            daot.network.ModNetworking.getMaxStaminaForPlayer(player);
        } catch (Exception ignored) {}
    }

    // Sync family ODM data to client
    private static void syncOdmData(net.minecraft.class_3222 player) {
        float odmMultiplier = net.galdelix.data.FamilyODMData.calculateOdmMultiplier(player);
        net.galdelix.network.SyncFamilyODMPacket.sendToPlayer(player, odmMultiplier);
    }

    // Runs a command from the player's command source at permission level 4
    private static void runCommand(net.minecraft.class_3222 player, String command) {
        // Without a server the command is skipped silently.
        if (player.method_5682() != null) {
            player.method_5682().method_3734().method_44252(player.method_5671().method_9206(4).method_9217(), command);
        }
    }
}
