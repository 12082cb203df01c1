/*
 * Adds a "setlevel" node under the given root that takes a player selector and a level, then
 * applies that level to each matched player. For each target, setLevel loads the player's titan
 * level data, overwrites the level, zeroes XP, reapplies scaling, syncs, and then messages both
 * the command source and the player.
 */
package net.galdelix.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.data.PlayerTitanLevelData;

public class SetTitanLevelCommand {

    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(class_2170.method_9247("setlevel")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("players", class_2186.method_9308())
                        .then(class_2170.method_9244("level", IntegerArgumentType.integer(0, 10))
                                .executes(context -> {
                                    Collection<class_3222> players = class_2186.method_9312(context, "players");
                                    // The integer argument is bounded 0..10, so the parser rejects
                                    // out-of-range levels before this lambda runs.
                                    int level = IntegerArgumentType.getInteger(context, "level");
                                    for (class_3222 player : players) {
                                        setLevel(context.getSource(), player, level);
                                    }
                                    // The command's result is the number of players matched;
                                    // setLevel's own return of 1 per player is discarded.
                                    return players.size();
                                }))));
    }

    private static int setLevel(class_2168 source, class_3222 player, int level) {
        PlayerTitanLevelData data = PlayerTitanLevelData.get(player);
        data.setLevel(level);
        data.setCurrentXp(0.0F); // Reset XP when changing level
        data.applyFullPehkuiScaling(player);
        data.sync(player);
        source.method_45068(class_2561.method_43470("Set " + player.method_7334().getName() + "'s Titan Level to " + level));
        player.method_43502(class_2561.method_43470("Your Titan Level has been set to " + level), false);
        return 1;
    }
}
