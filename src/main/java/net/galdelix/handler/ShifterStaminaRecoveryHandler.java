/*
 * Adds stamina recovery for players with titan power, switched by a boolean game rule that
 * defaults to true. Passive regeneration gets a multiplier, eating restores a share of maximum
 * stamina scaled by the food's nutrition, and a completed sleep refills stamina fully. Food
 * recovery edits the shared stamina maps directly and then syncs the new value to the player's
 * client.
 */
package net.galdelix.handler;

import daot.network.ModNetworking;
import daot.network.StaminaSyncPayload;

import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleFactory;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_1928;
import net.minecraft.class_3222;
import net.minecraft.class_4174;
import net.galdelix.mixin.dannys.ModNetworkingAccessor;
import net.galdelix.util.TitanUtil;

/**
 * Boosts shifter stamina recovery from food, sleep and passive regeneration when the player has titan powers.
 */
public final class ShifterStaminaRecoveryHandler {
    public static final class_1928.class_4313<class_1928.class_4310> SHIFTER_STAMINA_RECOVERY_BOOSTS =
            GameRuleRegistry.register("shifterStaminaRecoveryBoosts", class_1928.class_5198.field_24094,
                    GameRuleFactory.createBooleanRule(true));

    /**
     * The two factors compound, so a player who has saturation and is also resting regenerates at
     * 1.5 × 1.5 = 2.25 times the base rate.
     */
    private static final double SATURATION_REGEN_MULTIPLIER = 1.5;
    private static final double RESTING_REGEN_MULTIPLIER = 1.5;
    /**
     * With a maximum of 100 and food worth 8 nutrition, 100 × 8 × 0.005 restores 4 stamina.
     */
    private static final float MAX_STAMINA_PER_NUTRITION_POINT = 0.005F;
    /**
     * A squared limit of 0.0001 allows a horizontal speed of up to 0.01 blocks per tick.
     */
    private static final double STILL_HORIZONTAL_VELOCITY_SQUARED = 0.0001;

    private ShifterStaminaRecoveryHandler() {
    }

    public static void register() {
    }

    public static double passiveRegenerationMultiplier(class_3222 player) {
        // The game rule is the only gate here; titan power is not checked for passive
        // regeneration.
        if (!isEnabled(player)) {
            return 1.0;
        }

        double multiplier = 1.0;
        if (player.method_7344().method_7589() > 0.0F) {
            multiplier *= SATURATION_REGEN_MULTIPLIER;
        }
        if (player.method_24828() && !player.method_5624()
                && player.method_18798().method_37268() <= STILL_HORIZONTAL_VELOCITY_SQUARED) {
            multiplier *= RESTING_REGEN_MULTIPLIER;
        }
        return multiplier;
    }

    public static void onFoodEaten(class_3222 player, class_4174 food) {
        // Eating while riding a titan restores nothing, but sleep below has no such check.
        if (!canRecover(player) || isControllingTitan(player)) {
            return;
        }

        float maximum = ModNetworking.getMaxStaminaForPlayer(player);
        // Negative nutrition is clamped to zero, which makes the amount zero and ends restore
        // early.
        float amount = maximum * Math.max(0, food.comp_2491()) * MAX_STAMINA_PER_NUTRITION_POINT;
        restore(player, amount, maximum);
    }

    public static void onCompletedSleep(class_3222 player) {
        if (!canRecover(player)) {
            return;
        }

        ModNetworking.fillStamina(player.method_5667());
    }

    private static boolean canRecover(class_3222 player) {
        return isEnabled(player) && TitanUtil.hasTitanPower(player);
    }

    private static boolean isEnabled(class_3222 player) {
        return player.method_37908().method_8450().method_8355(SHIFTER_STAMINA_RECOVERY_BOOSTS);
    }

    private static boolean isControllingTitan(class_3222 player) {
        return player.method_5854() instanceof class_1309 vehicle && TitanUtil.isTitan(vehicle);
    }

    private static void restore(class_3222 player, float amount, float maximum) {
        if (amount <= 0.0F) {
            return;
        }

        UUID playerUuid = player.method_5667();
        Map<UUID, Float> staminaByPlayer = ModNetworkingAccessor.galdelix$getPlayerStamina();
        // A player with no stored entry counts as full, so restore changes nothing for them.
        float current = staminaByPlayer.getOrDefault(playerUuid, maximum);
        float restored = Math.min(maximum, current + amount);
        // This skips the map write and the packet when stamina is already at maximum.
        if (restored <= current) {
            return;
        }

        staminaByPlayer.put(playerUuid, restored);
        // The maximum is stored next to the new value so the maps agree with the synced payload.
        ModNetworkingAccessor.galdelix$getPlayerMaxStamina().put(playerUuid, maximum);
        ServerPlayNetworking.send(player, new StaminaSyncPayload(restored, maximum));
    }
}
