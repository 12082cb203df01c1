/*
 * Adds a "skilltree" node under the root with points add, set, remove and check, plus reset, each
 * aimed at a single player. Every handler except check changes PlayerSkillData and pushes it to
 * the client with SyncSkillDataPacket before reporting the new total to the source. add and reset
 * do the sum in long and clamp it at Integer.MAX_VALUE, while remove stops at zero. reset refunds
 * the configured cost of every level held in each branch.
 */
package net.galdelix.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.config.SkillProgressionConfig;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.SkillBranch;
import net.galdelix.handler.SkillProgressionHandler;
import net.galdelix.network.SyncSkillDataPacket;

public final class SkillPointsCommand {
    private SkillPointsCommand() {
    }

    /**
     * Every "number" argument is declared with integer(0), so negative values fail parsing; add
     * can therefore never lower the total, and remove can never raise it.
     */
    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(class_2170.method_9247("skilltree")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("points")
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("number", IntegerArgumentType.integer(0))
                                                .executes(context -> add(context.getSource(), class_2186.method_9315(context, "player"), IntegerArgumentType.getInteger(context, "number"))))))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("number", IntegerArgumentType.integer(0))
                                                .executes(context -> set(context.getSource(), class_2186.method_9315(context, "player"), IntegerArgumentType.getInteger(context, "number"))))))
                        .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("number", IntegerArgumentType.integer(0))
                                                .executes(context -> remove(context.getSource(), class_2186.method_9315(context, "player"), IntegerArgumentType.getInteger(context, "number"))))))
                        .then(class_2170.method_9247("check")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> check(context.getSource(), class_2186.method_9315(context, "player"))))))
                .then(class_2170.method_9247("reset")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> reset(context.getSource(), class_2186.method_9315(context, "player"))))));
    }

    private static int add(class_2168 source, class_3222 targetPlayer, int pointsToAdd) {
        PlayerSkillData skillData = PlayerSkillData.get(targetPlayer);
        // Widening to long keeps the sum from wrapping: 2,147,483,000 + 1,000 = 2,147,484,000 as a
        // long, which the next line clamps to 2,147,483,647.
        long newTotal = (long)skillData.getSkillPoints() + pointsToAdd;
        skillData.setSkillPoints((int)Math.min(Integer.MAX_VALUE, newTotal));
        syncAndConfirm(source, targetPlayer, "Added " + pointsToAdd + " Skill Points to ");
        return 1;
    }

    private static int set(class_2168 source, class_3222 targetPlayer, int pointsToSet) {
        // The value is written as given; the argument's lower bound of 0 is the only range check.
        PlayerSkillData.get(targetPlayer).setSkillPoints(pointsToSet);
        syncAndConfirm(source, targetPlayer, "Set the Skill Points of ");
        return 1;
    }

    private static int remove(class_2168 source, class_3222 targetPlayer, int pointsToRemove) {
        PlayerSkillData skillData = PlayerSkillData.get(targetPlayer);
        // Floors the result at zero: a player with 5 points after remove 8 gives max(0, -3) = 0,
        // which is why the message says "up to".
        skillData.setSkillPoints(Math.max(0, skillData.getSkillPoints() - pointsToRemove));
        syncAndConfirm(source, targetPlayer, "Removed up to " + pointsToRemove + " Skill Points from ");
        return 1;
    }

    private static int check(class_2168 source, class_3222 targetPlayer) {
        int currentPoints = PlayerSkillData.get(targetPlayer).getSkillPoints();
        // Only reads the total, so no sync packet is sent.
        source.method_9226(() -> class_2561.method_43470(targetPlayer.method_5477().getString() + " has " + currentPoints + " Skill Points."), false);
        return 1;
    }

    private static int reset(class_2168 source, class_3222 targetPlayer) {
        PlayerSkillData skillData = PlayerSkillData.get(targetPlayer);
        long refundedPoints = 0L;
        // Adds the cost of each level from 1 to the branch's current level: a branch at level 3
        // with costs 1, 2 and 3 refunds 6. A level of 0 or below adds nothing. The level is zeroed
        // only after its cost has been counted.
        for (SkillBranch branch : SkillBranch.values()) {
            int currentLevel = skillData.getLevel(branch);
            for (int level = 1; level <= currentLevel; ++level) {
                refundedPoints += SkillProgressionConfig.INSTANCE.cost(branch, level);
            }
            skillData.setLevel(branch, 0);
        }
        long newTotal = (long)skillData.getSkillPoints() + refundedPoints;
        skillData.setSkillPoints((int)Math.min(Integer.MAX_VALUE, newTotal));
        // Effects are reapplied and the client synced only after all levels are zeroed and the
        // points are written, so both see the reset tree.
        SkillProgressionHandler.applyPlayerEffects(targetPlayer);
        SyncSkillDataPacket.send(targetPlayer);
        // The refund is kept as a long for the running sum, so it is clamped separately for the
        // int shown in the message.
        int refundedClamped = (int)Math.min(Integer.MAX_VALUE, refundedPoints);
        source.method_9226(() -> class_2561.method_43470("Reset " + targetPlayer.method_5477().getString() + "'s Skill Tree and refunded " + refundedClamped + " Skill Points. New total: " + skillData.getSkillPoints() + "."), true);
        return 1;
    }

    /**
     * Sends the sync, then re-reads the stored total, so the message reflects any clamping; action
     * is prefixed to the player name, e.g. "Added 5 Skill Points to <name>. New total: 12."
     */
    private static void syncAndConfirm(class_2168 source, class_3222 targetPlayer, String action) {
        SyncSkillDataPacket.send(targetPlayer);
        int newTotal = PlayerSkillData.get(targetPlayer).getSkillPoints();
        source.method_9226(() -> class_2561.method_43470(action + targetPlayer.method_5477().getString() + ". New total: " + newTotal + "."), true);
    }
}
