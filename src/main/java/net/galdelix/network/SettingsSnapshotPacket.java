/*
 * Server-to-client snapshot of the mod's settings for one player. It carries whether the player
 * passes the permission check at level 2, three configuration JSON strings, and the current values
 * of twelve game rules, nine boolean and three integer. sendToPlayer assembles it from
 * GaldeLixConfig, SkillProgressionConfig and the game rules of the player's world, and
 * RequestSettingsPacket's handler calls it.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1928;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.GaldeLixConfig;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.handler.AIShifterHandler;
import net.galdelix.handler.DownedPlayerHandler;
import net.galdelix.handler.FirstTransformationHandler;
import net.galdelix.handler.LowHealthBleedingHandler;
import net.galdelix.handler.ShifterStaminaRecoveryHandler;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.handler.TitanKillHandler;
import net.galdelix.handler.WarhammerWeapons;

public record SettingsSnapshotPacket(
        boolean operator,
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
     * The length limit for each JSON string, 1,048,576 (1024 × 1024). The same limit is passed to
     * the writer and to the reader.
     */
    private static final int MAX_JSON_LENGTH = 1_048_576;

    public static final class_8710.class_9154<SettingsSnapshotPacket> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("galdelix", "settings_snapshot")
    );

    /**
     * The encoder and decoder must list the fields in the same order, because nothing on the wire
     * names them: one boolean, three strings, six booleans, an int, two booleans, two ints and a
     * final boolean. The decoder relies on Java's left-to-right argument evaluation, so adding a
     * component means inserting a write and a read at the same position.
     */
    public static final class_9139<class_9129, SettingsSnapshotPacket> CODEC = class_9139.method_56437(
            (class_9129 buf, SettingsSnapshotPacket packet) -> {
                buf.method_52964(packet.operator());
                buf.method_10788(packet.serverConfigJson(), MAX_JSON_LENGTH);
                buf.method_10788(packet.familyConfigJson(), MAX_JSON_LENGTH);
                buf.method_10788(packet.progressionConfigJson(), MAX_JSON_LENGTH);
                buf.method_52964(packet.uncontrolledFirstTransformation());
                buf.method_52964(packet.shifterStaminaRecoveryBoosts());
                buf.method_52964(packet.allowAbsorptionTitan());
                buf.method_52964(packet.springProgression());
                buf.method_52964(packet.allowAIShifters());
                buf.method_52964(packet.shifterBleeding());
                // The three integer rules are written with method_10804 and read back with
                // method_10816, while the booleans use method_52964 and readBoolean.
                buf.method_10804(packet.instantShiftHealthPercentage());
                buf.method_52964(packet.instantShiftingLowLife());
                buf.method_52964(packet.playerRevive());
                buf.method_10804(packet.playerBleedOutSeconds());
                buf.method_10804(packet.playerReviveSeconds());
                buf.method_52964(packet.moreWeaponsWarhammer());
            },
            (class_9129 buf) -> new SettingsSnapshotPacket(
                    buf.readBoolean(),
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

    public static void sendToPlayer(class_3222 player) {
        // Game rules are read from the player's own world, so the snapshot reflects that world's
        // values.
        class_1928 gameRules = player.method_51469().method_8450();
        // The argument order must follow the record components. For example, the bleed-out seconds
        // rule goes in the fourteenth slot, right before the revive seconds rule, and swapping two
        // integer rules would still compile but send each value under the other's name.
        ServerPlayNetworking.send(player, new SettingsSnapshotPacket(
                player.method_5687(2),
                GaldeLixConfig.serverJson(),
                GaldeLixConfig.familyAttributesJson(),
                SkillProgressionConfig.toJson(),
                gameRules.method_8355(FirstTransformationHandler.UNCONTROLLED_FIRST_TRANSFORMATION),
                gameRules.method_8355(ShifterStaminaRecoveryHandler.SHIFTER_STAMINA_RECOVERY_BOOSTS),
                gameRules.method_8355(TitanKillHandler.ALLOW_ABSORPTION_TITAN),
                gameRules.method_8355(SkillProgressionHandler.SPRING_PROGRESSION),
                gameRules.method_8355(AIShifterHandler.ALLOW_AI_SHIFTERS),
                gameRules.method_8355(LowHealthBleedingHandler.SHIFTER_BLEEDING),
                gameRules.method_8356(LowHealthBleedingHandler.INSTANT_SHIFT_HEALTH_PERCENTAGE),
                gameRules.method_8355(LowHealthBleedingHandler.INSTANT_SHIFTING_LOW_LIFE),
                gameRules.method_8355(DownedPlayerHandler.PLAYER_REVIVE),
                gameRules.method_8356(DownedPlayerHandler.PLAYER_BLEED_OUT_SECONDS),
                gameRules.method_8356(DownedPlayerHandler.PLAYER_REVIVE_SECONDS),
                gameRules.method_8355(WarhammerWeapons.MORE_WEAPONS)
        ));
    }
}
