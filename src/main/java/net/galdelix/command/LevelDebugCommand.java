/*
 * Adds a leveldebug admin subcommand under a given root that reapplies family attributes and
 * titan-level scaling to each selected player. It then informs each affected player and the
 * executor.
 */
package net.galdelix.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.data.PlayerTitanLevelData;
import net.galdelix.handler.FamilyAttributeHandler;

public class LevelDebugCommand {

    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(class_2170.method_9247("leveldebug")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("players", class_2186.method_9308())
                        .executes(context -> {
                            Collection<class_3222> players = class_2186.method_9312(context, "players");
                            return execute(context.getSource(), players);
                        })));
    }

    private static int execute(class_2168 source, Collection<class_3222> players) {

        // Every target is refreshed unconditionally, with no level or family check, so the result
        // always equals the selection size, for example 5 for five players.
        for (class_3222 player : players) {
            // Reaplica atributos e escalas para cada jogador alvo
            FamilyAttributeHandler.applyFamilyAttributes(player);

            // Scaling is applied and then synced per player, after the attributes. The level shown
            // to the player is read from the same data object.
            PlayerTitanLevelData data = PlayerTitanLevelData.get(player);
            data.applyFullPehkuiScaling(player);
            data.sync(player);

            // Feedback para o jogador alvo
            player.method_43502(
                    class_2561.method_43470("§e[TitanLevel] Attributes and scales have been refreshed for your current level (" + data.getLevel() + ")."),
                    false
            );
        }

        // Feedback para o executor
        if (players.size() == 1) {
            class_3222 player = players.iterator().next();
            // The single-player message uses the name from method_7334(), while the multi-player
            // message reports only a count.
            source.method_45068(class_2561.method_43470("Refreshed Titan Level buffs for " + player.method_7334().getName()));
        } else {
            source.method_45068(class_2561.method_43470("Refreshed Titan Level buffs for " + players.size() + " players"));
        }

        return players.size(); // Retorna a quantidade de jogadores afetados
    }
}
