/*
 * Adds playerinfo for permission level 2, which prints one line about a single player. The line
 * gives family, division, rank, titan kills, titan level and skill points, read from four separate
 * per-player data stores.
 */
package net.galdelix.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.galdelix.data.PlayerFamilyData;
import net.galdelix.data.PlayerRankData;
import net.galdelix.data.PlayerSkillData;
import net.galdelix.data.PlayerTitanLevelData;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class PlayerInfoCommand {

    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(class_2170.method_9247("playerinfo")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(context -> showInfo(context.getSource(), class_2186.method_9315(context, "player")))));
    }

    private static int showInfo(class_2168 source, class_3222 player) {
        PlayerRankData rank = PlayerRankData.get(player);
        // Translated names are flattened with getString so the whole summary fits in one literal
        // text.
        String info = player.method_5477().getString()
                + ": family " + PlayerFamilyData.get(player).getFamily().getTranslatedDisplayName().getString()
                + ", division " + rank.getDivision().getTranslatedDisplayName().getString()
                + ", rank " + rank.getRank().getTranslatedDisplayName().getString()
                + ", titan kills " + rank.getTotalTitanKills()
                + ", titan level " + PlayerTitanLevelData.get(player).getLevel()
                + ", skill points " + PlayerSkillData.get(player).getSkillPoints();
        // Sent with the feedback flag false, unlike the other admin commands here, and always
        // returns 1.
        source.method_9226(() -> class_2561.method_43470(info), false);
        return 1;
    }
}
