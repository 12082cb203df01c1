/*
 * Adds rank up and rank down for permission level 2; both branches share apply and differ only in
 * the PlayerRankData method passed as the change. For each targeted player in a division, the
 * change is applied and the resulting rank state is pushed to that player's client in a
 * SyncRankPacket. The change is then reported to the command source.
 */
package net.galdelix.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Collection;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.galdelix.data.PlayerRankData;
import net.galdelix.network.SyncRankPacket;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class RankCommand {

    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(class_2170.method_9247("rank")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("up")
                        .then(class_2170.method_9244("players", class_2186.method_9308())
                                .executes(context -> apply(context.getSource(),
                                        class_2186.method_9312(context, "players"), PlayerRankData::rankUp))))
                .then(class_2170.method_9247("down")
                        .then(class_2170.method_9244("players", class_2186.method_9308())
                                .executes(context -> apply(context.getSource(),
                                        class_2186.method_9312(context, "players"), PlayerRankData::rankDown)))));
    }

    /**
     * Players are handled one by one: one without a division gets an error and is skipped, while
     * the rest still change.
     */
    private static int apply(class_2168 source, Collection<class_3222> players, Consumer<PlayerRankData> change) {
        for (class_3222 player : players) {
            PlayerRankData data = PlayerRankData.get(player);
            if (!data.hasDivision()) {
                source.method_9213(class_2561.method_43470(player.method_5477().getString() + " is not in a division"));
                continue;
            }
            // The change has to run before the packet is built, because the packet reads division,
            // rank and kill counters as they are after it.
            change.accept(data);
            ServerPlayNetworking.send(player, new SyncRankPacket(
                    data.getDivision().name(),
                    data.getRank().name(),
                    data.getTotalTitanKills(),
                    data.getKillsTowardsNextRank(),
                    data.getKillsRequiredForNextRank()));
            source.method_9226(() -> class_2561.method_43470(player.method_5477().getString() + "'s rank is now ")
                    .method_10852(data.getRank().getTranslatedDisplayName()), true);
        }
        // Returns the size of the selector's result, which also counts players skipped for having
        // no division.
        return players.size();
    }
}
