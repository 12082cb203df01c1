/*
 * Adds the admin subcommand daot shifter add with targets and a titan word, which stores a titan
 * power on one or more players and reports how many were new. The titan word is normalized and
 * validated before any player is touched. Each target is then updated in turn, and the count of
 * fresh additions drives both the feedback message and the return value.
 */
package net.galdelix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.data.TitanStorageData;
import net.galdelix.util.TitanUtil;

public final class DaotShifterAddCommand {

    private DaotShifterAddCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The permission requirement sits on the shifter literal, so it gates every subcommand
        // beneath shifter, not only add.
        dispatcher.register(class_2170.method_9247("daot")
                .then(class_2170.method_9247("shifter")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .then(class_2170.method_9244("titan", StringArgumentType.word())
                                                .suggests((context, builder) -> class_2172.method_9265(
                                                        TitanUtil.TITAN_POWER_TYPES,
                                                        builder))
                                                .executes(DaotShifterAddCommand::addStoredTitan))))));
    }

    private static int addStoredTitan(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        // Validation runs after normalization and before the loop, so an unknown type changes no
        // player and returns 0. The error shows the normalized form, not the raw input.
        String titanType = TitanUtil.normalizeTitanType(StringArgumentType.getString(context, "titan"));
        if (!TitanUtil.isKnownTitanPower(titanType)) {
            context.getSource().method_9213(class_2561.method_43470("Unknown titan type: " + titanType));
            return 0;
        }

        int added = 0;
        for (class_3222 player : targets) {
            // The stored state is read before the add, so each player counts at most once.
            // addStoredTitan is still called for players who already have it, and only the
            // before-state decides the count.
            boolean alreadyStored = TitanStorageData.hasStoredTitan(player, titanType);
            TitanStorageData.addStoredTitan(player, titanType);
            if (!alreadyStored) {
                added++;
            }
        }

        sendResult(context.getSource(), targets, titanType, added);
        // Returns the number of newly stored titans, so a run where every target already had it
        // returns 0.
        return added;
    }

    private static void sendResult(class_2168 source, Collection<class_3222> targets, String titanType, int added) {
        class_2561 titanName = class_2561.method_43471(TitanUtil.getTranslationKey(titanType));
        if (targets.size() == 1) {
            class_3222 target = targets.iterator().next();
            // With one target, added can only be 0 or 1. The addition message is sent with the
            // flag true and the already-stored notice with false.
            if (added == 1) {
                source.method_9226(() -> class_2561.method_43470("Added ")
                        .method_10852(titanName)
                        .method_27693(" to " + target.method_5477().getString() + "'s titan wheel."), true);
            } else {
                source.method_9226(() -> class_2561.method_43470(target.method_5477().getString() + " already has ")
                        .method_10852(titanName)
                        .method_27693(" stored."), false);
            }
            return;
        }

        // Targets minus new additions: for example, 5 targets with 3 new gives 3 titan wheel(s)
        // and 2 already stored.
        int alreadyStored = targets.size() - added;
        source.method_9226(() -> class_2561.method_43470("Added ")
                .method_10852(titanName)
                .method_27693(" to " + added + " titan wheel(s); " + alreadyStored + " already stored."), true);
    }
}
