/*
 * Registers an admin command that reports one player's stamina and shifter tier modifiers as two
 * feedback lines. It can sit at the dispatcher's top level or under a given root node. Both
 * registration methods build a fresh node from command(), so either can be used without the other.
 */
package net.galdelix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import daot.network.ModNetworking;

import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.data.FamilyStaminaBonus;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SkillBranch;
import net.galdelix.handler.SkillProgressionHandler;

public final class CheckStaminaCommand {

    private CheckStaminaCommand() {
    }

    /**
     * Use this for a top-level checkstamina; register(root) nests the same node under an existing
     * literal instead.
     */
    public static void registerStandalone(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(command());
    }

    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(command());
    }

    /**
     * Only the player argument node has executes, so the bare literal without a target is
     * incomplete; the requires predicate with 2 gates the whole node.
     */
    private static LiteralArgumentBuilder<class_2168> command() {
        return class_2170.method_9247("checkstamina")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(context -> check(context.getSource(), class_2186.method_9315(context, "player"))));
    }

    private static int check(class_2168 source, class_3222 player) {
        // The maximum is computed first because current stamina is looked up by UUID with that
        // maximum passed in.
        float maximum = ModNetworking.getMaxStaminaForPlayer(player);
        float current = ModNetworking.getCurrentStamina(player.method_5667(), maximum);
        // Guards against a zero or negative maximum: 30 of 120 gives 25.00%, while a maximum of 0
        // reports 0% instead of NaN or infinity.
        float percentage = maximum <= 0.0F ? 0.0F : current / maximum * 100.0F;
        int shifterLevel = PlayerSkillData.get(player).getLevel(SkillBranch.SHIFTER);
        SkillProgressionConfig.ShifterTier tier = SkillProgressionHandler.shifter(player);
        float familyBonus = FamilyStaminaBonus.getStaminaBonus(PlayerFamilyData.get(player).getFamily());

        source.method_9226(() -> class_2561.method_43470(String.format(Locale.US,
                        "%s stamina: %.2f / %.2f (%.2f%%)", player.method_5477().getString(), current, maximum, percentage)),
                false);
        // Level 0 prints as Normal. %+ always shows the sign of the transform adjustment, and
        // Locale.US keeps a period as the decimal separator.
        source.method_9226(() -> class_2561.method_43470(String.format(Locale.US,
                        "Shifter level: %s | max x%.4f | regen x%.4f | costs x%.4f | transform %+.2f%% | family bonus: %.2f | progression: %s",
                        shifterLevel == 0 ? "Normal" : Integer.toString(shifterLevel),
                        tier.maximumStaminaMultiplier, tier.regenerationMultiplier, tier.stateAndActionCostMultiplier,
                        tier.transformationPercentagePointAdjustment, familyBonus, SkillProgressionHandler.isEnabled(player))),
                false);
        return 1;
    }
}
