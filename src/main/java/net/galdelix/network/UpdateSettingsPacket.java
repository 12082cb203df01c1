/*
 * Carries a full settings edit from a client to the server: three JSON documents for server,
 * family and progression configuration, plus toggles and numbers that are stored as world game
 * rules. The codec writes fields in declaration order and reads them back in that same order, so
 * both sides must agree on it. handle runs on the server thread and rejects senders below
 * permission level 2. For an accepted edit it parses, applies and saves the configuration, then
 * pushes the new state to every online player. Every branch ends by sending the sender a settings
 * snapshot, so their screen shows what the server actually holds.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1928;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.GaldeLixConfig;
import net.galdelix.GaldeLixMod;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.handler.AIShifterHandler;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.handler.FamilyAttributeHandler;
import net.galdelix.handler.FirstTransformationHandler;
import net.galdelix.handler.LowHealthBleedingHandler;
import net.galdelix.handler.ShifterStaminaRecoveryHandler;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.handler.TitanKillHandler;
import net.galdelix.handler.WarhammerWeapons;

public record UpdateSettingsPacket(
        String serverConfigJson,
        String familyConfigJson,
        String progressionConfigJson,
        boolean uncontrolledFirstTransformation,
        boolean shifterStaminaRecoveryBoosts,
        boolean allowAbsorptionTitan,
        boolean springProgression,
        boolean allowAIShifters,
        boolean shifterBleeding,
        int instantShiftHealthPercentage,
        boolean instantShiftingLowLife,
        boolean playerRevive,
        int playerBleedOutSeconds,
        int playerReviveSeconds,
        boolean moreWeaponsWarhammer
) implements class_8710 {
    /**
     * Upper bound of 1,048,576 characters for each JSON string, used on both the write and the
     * read side; the decoder fails on a longer string instead of building it.
     */
    private static final int MAX_JSON_LENGTH = 1024 * 1024;

    public static final class_8710.class_9154<UpdateSettingsPacket> TYPE = new class_8710.class_9154<>(class_2960.method_60655("galdelix", "update_settings"));
    /**
     * Field order here must match the decoder below exactly: three strings, six booleans, an int,
     * two booleans, two ints, one boolean. Inserting or moving a field on one side only shifts
     * every later read.
     */
    public static final class_9139<class_9129, UpdateSettingsPacket> CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10788(packet.serverConfigJson(), MAX_JSON_LENGTH);
                buf.method_10788(packet.familyConfigJson(), MAX_JSON_LENGTH);
                buf.method_10788(packet.progressionConfigJson(), MAX_JSON_LENGTH);
                buf.method_52964(packet.uncontrolledFirstTransformation());
                buf.method_52964(packet.shifterStaminaRecoveryBoosts());
                buf.method_52964(packet.allowAbsorptionTitan());
                buf.method_52964(packet.springProgression());
                buf.method_52964(packet.allowAIShifters());
                buf.method_52964(packet.shifterBleeding());
                buf.method_10804(packet.instantShiftHealthPercentage());
                buf.method_52964(packet.instantShiftingLowLife());
                buf.method_52964(packet.playerRevive());
                buf.method_10804(packet.playerBleedOutSeconds());
                buf.method_10804(packet.playerReviveSeconds());
                buf.method_52964(packet.moreWeaponsWarhammer());
            },
            buf -> new UpdateSettingsPacket(
                    buf.method_10800(MAX_JSON_LENGTH),
                    buf.method_10800(MAX_JSON_LENGTH),
                    buf.method_10800(MAX_JSON_LENGTH),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.readBoolean()
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(UpdateSettingsPacket packet, ServerPlayNetworking.Context context) {
        // The body is queued onto the server thread with execute, so config and game-rule changes
        // happen there and not on the thread that delivered the packet.
        context.server().execute(() -> {
            class_3222 sender = context.player();
            // A refused sender also gets a snapshot, which resets their edited form to the stored
            // values.
            if (!sender.method_5687(2)) {
                sender.method_7353(class_2561.method_43470("Only operators can change server settings."), true);
                SettingsSnapshotPacket.sendToPlayer(sender);
                return;
            }

            try {
                // All three documents are parsed before anything is applied, so a RuntimeException
                // from any parse skips every apply and save below and goes straight to the catch.
                GaldeLixConfig.ServerConfig serverConfig = GaldeLixConfig.parseServerConfig(packet.serverConfigJson());
                GaldeLixConfig.FamilyAttributesConfig familyConfig = GaldeLixConfig.parseFamilyAttributes(packet.familyConfigJson());
                SkillProgressionConfig progressionConfig = SkillProgressionConfig.parse(packet.progressionConfigJson());

                // Values are applied in memory, written to game rules, and only then saved, so the
                // save calls persist the new values.
                GaldeLixConfig.applyServerSettings(serverConfig, familyConfig);
                SkillProgressionConfig.apply(progressionConfig);
                updateGameRules(sender.method_51469().method_8450(), sender, packet);
                GaldeLixConfig.saveServerSettings();
                SkillProgressionConfig.save();

                // Each online player receives the new config, has family attributes and
                // progression effects reapplied, and is sent their skill data, so changes take
                // effect without reconnecting.
                for (class_3222 player : context.server().method_3760().method_14571()) {
                    SyncServerConfigPacket.sendToPlayer(player);
                    FamilyAttributeHandler.applyFamilyAttributes(player);
                    SkillProgressionHandler.applyPlayerEffects(player);
                    SyncSkillDataPacket.send(player);
                }

                sender.method_7353(class_2561.method_43470("GaldeLix settings saved."), true);
                SettingsSnapshotPacket.sendToPlayer(sender);
            } catch (RuntimeException exception) {
                GaldeLixMod.LOGGER.warn("Rejected invalid settings update from {}", sender.method_7334().getName(), exception);
                sender.method_7353(class_2561.method_43470("Some settings were invalid and were not saved."), true);
                SettingsSnapshotPacket.sendToPlayer(sender);
            }
        });
    }

    /**
     * Copies each packet flag into its game rule, passing the server with every change. Numeric
     * values are clamped before storing: health percentage to 0..100, bleed-out to 5..600 seconds,
     * revive time to 1..300 seconds. For example, a bleed-out of 2 is stored as 5 and 1000 as 600.
     */
    private static void updateGameRules(class_1928 rules, class_3222 sender, UpdateSettingsPacket packet) {
        rules.method_20746(WarhammerWeapons.MORE_WEAPONS).method_20758(packet.moreWeaponsWarhammer(), sender.method_5682());
        rules.method_20746(FirstTransformationHandler.UNCONTROLLED_FIRST_TRANSFORMATION)
                .method_20758(packet.uncontrolledFirstTransformation(), sender.method_5682());
        rules.method_20746(ShifterStaminaRecoveryHandler.SHIFTER_STAMINA_RECOVERY_BOOSTS)
                .method_20758(packet.shifterStaminaRecoveryBoosts(), sender.method_5682());
        rules.method_20746(TitanKillHandler.ALLOW_ABSORPTION_TITAN)
                .method_20758(packet.allowAbsorptionTitan(), sender.method_5682());
        rules.method_20746(SkillProgressionHandler.SPRING_PROGRESSION)
                .method_20758(packet.springProgression(), sender.method_5682());
        rules.method_20746(AIShifterHandler.ALLOW_AI_SHIFTERS)
                .method_20758(packet.allowAIShifters(), sender.method_5682());
        rules.method_20746(LowHealthBleedingHandler.SHIFTER_BLEEDING)
                .method_20758(packet.shifterBleeding(), sender.method_5682());
        rules.method_20746(LowHealthBleedingHandler.INSTANT_SHIFT_HEALTH_PERCENTAGE)
                .method_35236(Math.clamp(packet.instantShiftHealthPercentage(), 0, 100), sender.method_5682());
        rules.method_20746(LowHealthBleedingHandler.INSTANT_SHIFTING_LOW_LIFE)
                .method_20758(packet.instantShiftingLowLife(), sender.method_5682());
        rules.method_20746(DownedPlayerHandler.PLAYER_REVIVE)
                .method_20758(packet.playerRevive(), sender.method_5682());
        rules.method_20746(DownedPlayerHandler.PLAYER_BLEED_OUT_SECONDS)
                .method_35236(Math.clamp(packet.playerBleedOutSeconds(), 5, 600), sender.method_5682());
        rules.method_20746(DownedPlayerHandler.PLAYER_REVIVE_SECONDS)
                .method_35236(Math.clamp(packet.playerReviveSeconds(), 1, 300), sender.method_5682());
    }
}
