/*
 * Builds the admin subtree under the given root literal: four operations on one target player.
 * Each resolves its arguments, hands them to a static MedicalManager method, then reports back
 * through done. The whole subtree needs permission level 2 and an enabled medical system, so none
 * of these subcommands can run while the system is off. Only injure has arguments that can fail to
 * resolve after parsing; it answers them with an error and a result of 0.
 */
package net.galdelix.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;

import net.galdelix.medical.BodyPart;
import net.galdelix.medical.InjurySeverity;
import net.galdelix.medical.InjuryType;
import net.galdelix.medical.MedicalManager;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Admin tools of the medical system: /galdelix medical injure|clear|blood|unconscious. */
public class MedicalCommand {

    public static void register(LiteralArgumentBuilder<class_2168> root) {
        // The requires check sits on the medical literal, so one predicate guards all four
        // branches at once instead of each branch repeating it.
        root.then(class_2170.method_9247("medical")
                .requires(source -> source.method_9259(2) && MedicalManager.isSystemEnabled())
                .then(class_2170.method_9247("injure")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("part", StringArgumentType.word())
                                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                                .then(class_2170.method_9244("severity", StringArgumentType.word())
                                                        .executes(MedicalCommand::injure))))))
                .then(class_2170.method_9247("clear")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> {
                                    // The single-player selector is resolved first; if it matches
                                    // no player the lookup throws CommandSyntaxException and
                                    // nothing is cleared.
                                    MedicalManager.clearAdmin(class_2186.method_9315(context, "player"));
                                    return done(context.getSource(), "Cleared all injuries");
                                })))
                .then(class_2170.method_9247("blood")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg(0.0, 100.0))
                                        .executes(context -> {
                                            // doubleArg already bounds the value to 0–100, so
                                            // out-of-range input is rejected at parse time and
                                            // never reaches setAdminBlood; here it is only
                                            // narrowed to float.
                                            MedicalManager.setAdminBlood(class_2186.method_9315(context, "player"),
                                                    (float) DoubleArgumentType.getDouble(context, "value"));
                                            return done(context.getSource(), "Set the blood level");
                                        }))))
                .then(class_2170.method_9247("unconscious")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                        .executes(context -> {
                                            MedicalManager.setAdminUnconscious(class_2186.method_9315(context, "player"),
                                                    BoolArgumentType.getBool(context, "value"));
                                            return done(context.getSource(), "Set the unconscious state");
                                        })))));
    }

    /**
     * All three word arguments are looked up by id before any check; if any one is empty, a single
     * combined error is sent, no injury is added and the result is 0.
     */
    private static int injure(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        Optional<BodyPart> part = BodyPart.byId(StringArgumentType.getString(context, "part"));
        Optional<InjuryType> type = InjuryType.byId(StringArgumentType.getString(context, "type"));
        Optional<InjurySeverity> severity = InjurySeverity.byId(StringArgumentType.getString(context, "severity"));
        if (part.isEmpty() || type.isEmpty() || severity.isEmpty()) {
            context.getSource().method_9213(class_2561.method_43470("Unknown body part, injury type or severity"));
            return 0;
        }
        MedicalManager.addAdminInjury(player, part.get(), type.get(), severity.get());
        // The feedback names only the type and part ids, not the severity.
        return done(context.getSource(), "Added " + type.get().id() + " to " + part.get().id());
    }

    /**
     * Sends the message as feedback with the flag set to true and returns 1, the success result of
     * every medical branch.
     */
    private static int done(class_2168 source, String message) {
        source.method_9226(() -> class_2561.method_43470(message), true);
        return 1;
    }
}
