/*
 * Adds the height subtree for permission level 2: set stores a custom height on each targeted
 * player and reset removes it. In both cases PlayerHeightHandler.applyHeight is called right after
 * the data change, so the stored value takes effect at once. The height argument has no bounds of
 * its own, so the range is checked only in setHeight.
 */
package net.galdelix.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;

import net.galdelix.data.PlayerFamilyData;
import net.galdelix.handler.PlayerHeightHandler;
import net.galdelix.util.PlayerHeightUtil;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class PlayerHeightCommand {

    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(class_2170.method_9247("height")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("players", class_2186.method_9308())
                                .then(class_2170.method_9244("height", DoubleArgumentType.doubleArg())
                                        .executes(context -> setHeight(context.getSource(),
                                                class_2186.method_9312(context, "players"),
                                                (float) DoubleArgumentType.getDouble(context, "height"))))))
                .then(class_2170.method_9247("reset")
                        .then(class_2170.method_9244("players", class_2186.method_9308())
                                .executes(context -> resetHeight(context.getSource(),
                                        class_2186.method_9312(context, "players"))))));
    }

    private static int setHeight(class_2168 source, Collection<class_3222> players, float height) {
        // Checked once before the loop, so an out-of-range height changes no player at all and the
        // command returns 0; the bounds come from PlayerHeightUtil.
        if (!PlayerHeightUtil.isValidHeight(height)) {
            source.method_9213(class_2561.method_43470("Height must be between " + PlayerHeightUtil.getMinHeight()
                    + " and " + PlayerHeightUtil.getMaxHeight()));
            return 0;
        }
        for (class_3222 player : players) {
            PlayerFamilyData.get(player).setCustomHeight(height);
            PlayerHeightHandler.applyHeight(player);
        }
        source.method_9226(() -> class_2561.method_43470("Set the height of " + players.size() + " player(s) to " + height), true);
        // The result is the number of targeted players, e.g. 3 for a selector matching three
        // players.
        return players.size();
    }

    private static int resetHeight(class_2168 source, Collection<class_3222> players) {
        for (class_3222 player : players) {
            // The custom value is removed before reapplying, so applyHeight works without it and
            // the player returns to the height it derives otherwise.
            PlayerFamilyData.get(player).clearCustomHeight();
            PlayerHeightHandler.applyHeight(player);
        }
        source.method_9226(() -> class_2561.method_43470("Reset the height of " + players.size() + " player(s) to their family height"), true);
        return players.size();
    }
}
