/*
 * Builds the admin families command tree with check, set, remove and roll subcommands that read
 * and change a player's stored family. Each change writes PlayerFamilyData, reapplies height and
 * family attributes, and then sends the player's client a SyncFamilyPacket carrying the enum name;
 * set and roll also play the totem animation. FamilyType.NONE is the no-family value throughout:
 * it is filtered from suggestions, treated as a failed lookup, and written back on removal.
 * register attaches everything under a families literal that carries the single permission
 * requirement.
 */
package net.galdelix.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.data.PlayerFamilyData;
import net.galdelix.family.FamilyTotemAnimation;
import net.galdelix.family.FamilyType;
import net.galdelix.handler.FamilyAttributeHandler;
import net.galdelix.handler.PlayerHeightHandler;
import net.galdelix.network.SyncFamilyPacket;

public class FamilyCommand {

    /**
     * Suggests every family except NONE, lowercased. The list is fixed and does not depend on
     * which players were selected.
     */
    private static final SuggestionProvider<class_2168> ALL_FAMILIES_SUGGESTION = (context, builder) -> {
        Stream.of(FamilyType.values())
                .filter(f -> f != FamilyType.NONE)
                .map(Enum::name)
                .map(String::toLowerCase)
                .forEach(builder::suggest);
        return builder.buildFuture();
    };

    /**
     * Suggests only the families the selected players currently hold. Resolving the selector can
     * fail while the command is still being typed, so any exception is swallowed and the builder
     * keeps whatever was added so far.
     */
    private static final SuggestionProvider<class_2168> PLAYER_FAMILY_SUGGESTION = (context, builder) -> {
        try {
            Collection<class_3222> players = class_2186.method_9312(context, "player");
            for (class_3222 player : players) {
                PlayerFamilyData data = PlayerFamilyData.get(player);
                if (data.getFamily() != FamilyType.NONE) {
                    builder.suggest(data.getFamily().name().toLowerCase());
                }
            }
        } catch (Exception ignored) {
        }
        return builder.buildFuture();
    };

    /**
     * check and roll take a single player, while set and remove accept a multi-player selector.
     */
    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(class_2170.method_9247("families")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("check")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> checkFamily(context, class_2186.method_9315(context, "player")))))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("player", class_2186.method_9308())
                                .then(class_2170.method_9244("family", StringArgumentType.word())
                                        .suggests(ALL_FAMILIES_SUGGESTION)
                                        .executes(context -> setFamily(context,
                                                class_2186.method_9312(context, "player"),
                                                StringArgumentType.getString(context, "family"))))))
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("player", class_2186.method_9308())
                                .then(class_2170.method_9244("family", StringArgumentType.word())
                                        .suggests(PLAYER_FAMILY_SUGGESTION)
                                        .executes(context -> removeFamily(context,
                                                class_2186.method_9312(context, "player"),
                                                StringArgumentType.getString(context, "family"))))))
                .then(class_2170.method_9247("roll")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> rollFamily(context, class_2186.method_9315(context, "player"))))));
    }

    /**
     * Picks with equal chance among FamilyType.getAllFamilies(), with no rarity weighting here. An
     * empty collection would make nextInt throw.
     */
    private static FamilyType rollRandomFamily() {
        FamilyType[] families = FamilyType.getAllFamilies().toArray(FamilyType[]::new);
        return families[ThreadLocalRandom.current().nextInt(families.length)];
    }

    /**
     * Stores the family first, because the height and attribute handlers receive only the player
     * and work from the stored value. The client sync is sent last.
     */
    private static void applyFamily(class_3222 player, FamilyType family) {
        PlayerFamilyData data = PlayerFamilyData.get(player);
        data.setFamily(family);
        FamilyTotemAnimation.play(player, family);
        PlayerHeightHandler.applyHeight(player);
        FamilyAttributeHandler.applyFamilyAttributes(player);

        SyncFamilyPacket syncPacket = new SyncFamilyPacket(family.name());
        ServerPlayNetworking.send(player, syncPacket);
    }

    /**
     * Public entry for rolling, used by rollFamily here. It overwrites any existing family without
     * the check that set performs.
     */
    public static FamilyType rerollFamily(class_3222 player) {
        FamilyType family = rollRandomFamily();
        applyFamily(player, family);
        return family;
    }

    /**
     * The target gets a colored message including the rarity display name, and the executor gets a
     * feedback line with the flag true.
     */
    private static int rollFamily(CommandContext<class_2168> context, class_3222 player) {
        FamilyType family = rerollFamily(player);
        player.method_43496(class_2561.method_43470("§aYour family has been rolled: "
                + family.getRarity().getDisplayName() + "§r" + "§a "
                + family.getTranslatedDisplayName().getString()));
        context.getSource().method_9226(() -> class_2561.method_43470(
                "Rolled family " + family.getTranslatedDisplayName().getString()
                        + " for " + player.method_5477().getString()), true);
        return 1;
    }

    private static int setFamily(CommandContext<class_2168> context,
                                 Collection<class_3222> players,
                                 String familyName) {
        // Any name resolving to NONE is rejected as not found, so set can never clear a family.
        FamilyType family = FamilyType.fromName(familyName);
        if (family == FamilyType.NONE) {
            context.getSource().method_9213(class_2561.method_43470("Family not found: " + familyName));
            return 0;
        }

        // First pass checks every target before changing any. If one already has a family the
        // whole command returns 0 and nobody is modified; for example, selecting three players
        // where the second has a family changes none of them.
        for (class_3222 player : players) {
            PlayerFamilyData data = PlayerFamilyData.get(player);
            if (data.getFamily() != FamilyType.NONE) {
                context.getSource().method_9213(class_2561.method_43470(
                        "The player " + player.method_5477().getString()
                                + " already belongs to family "
                                + data.getFamily().getTranslatedDisplayName().getString()));
                return 0;
            }
        }

        // Second pass mirrors applyFamily, but sends each player a chat message between storing
        // the family and playing the totem animation.
        int count = 0;
        for (class_3222 player : players) {
            PlayerFamilyData data = PlayerFamilyData.get(player);
            data.setFamily(family);
            count++;

            player.method_43496(class_2561.method_43470("§aYou have been added to family "
                    + family.getRarity().getDisplayName() + "§r" + "§a "
                    + family.getTranslatedDisplayName().getString()));
            FamilyTotemAnimation.play(player, family);
            PlayerHeightHandler.applyHeight(player);
            FamilyAttributeHandler.applyFamilyAttributes(player);

            SyncFamilyPacket syncPacket = new SyncFamilyPacket(family.name());
            ServerPlayNetworking.send(player, syncPacket);
        }

        // count is copied into an effectively final local because the feedback lambda cannot
        // capture a reassigned variable.
        int finalCount = count;
        // With one target, the name is read again from the collection; otherwise the count is
        // reported.
        if (players.size() == 1) {
            context.getSource().method_9226(() -> class_2561.method_43470(
                    "Family " + family.getTranslatedDisplayName().getString()
                            + " set for " + players.iterator().next().method_5477().getString()), true);
        } else {
            context.getSource().method_9226(() -> class_2561.method_43470(
                    "Family " + family.getTranslatedDisplayName().getString() + " set for " + finalCount + " players"), true);
        }
        return count;
    }

    /**
     * Unlike set, remove skips players whose family differs instead of aborting, and it plays no
     * animation.
     */
    private static int removeFamily(CommandContext<class_2168> context,
                                    Collection<class_3222> players,
                                    String familyName) {
        FamilyType family = FamilyType.fromName(familyName);
        if (family == FamilyType.NONE) {
            context.getSource().method_9213(class_2561.method_43470("Family not found: " + familyName));
            return 0;
        }

        int count = 0;
        for (class_3222 player : players) {
            PlayerFamilyData data = PlayerFamilyData.get(player);
            // Only players whose current family equals the named one are cleared to NONE; removing
            // from three players where one matches returns 1.
            if (data.getFamily() == family) {
                data.setFamily(FamilyType.NONE);
                count++;

                player.method_43496(class_2561.method_43470("§cYou have been removed from family "
                        + family.getTranslatedDisplayName().getString()));
                PlayerHeightHandler.applyHeight(player);
                FamilyAttributeHandler.applyFamilyAttributes(player);

                SyncFamilyPacket syncPacket = new SyncFamilyPacket(FamilyType.NONE.name());
                ServerPlayNetworking.send(player, syncPacket);
            }
        }

        // If nobody matched, nothing was changed, so the command sends an error and returns 0.
        if (count == 0) {
            context.getSource().method_9213(class_2561.method_43470("No player had this family"));
            return 0;
        }

        int finalCount = count;
        // The single-target message is reached only when that player matched, since a count of 0
        // has already returned.
        if (players.size() == 1) {
            context.getSource().method_9226(() -> class_2561.method_43470(
                    "Family " + family.getTranslatedDisplayName().getString()
                            + " removed from " + players.iterator().next().method_5477().getString()), true);
        } else {
            context.getSource().method_9226(() -> class_2561.method_43470(
                    "Family " + family.getTranslatedDisplayName().getString() + " removed from " + finalCount + " players"), true);
        }

        return count;
    }

    /**
     * Read-only: always returns 1 and sends the result with the flag false, whether or not a
     * family is set.
     */
    private static int checkFamily(CommandContext<class_2168> context, class_3222 player) {
        PlayerFamilyData data = PlayerFamilyData.get(player);
        FamilyType family = data.getFamily();

        if (family == FamilyType.NONE) {
            context.getSource().method_9226(() -> class_2561.method_43470(
                    "§eThe player §r" + player.method_5477().getString()
                            + " §edoes not belong to any family"), false);
        } else {
            context.getSource().method_9226(() -> class_2561.method_43470(
                    "§eThe player §r" + player.method_5477().getString()
                            + " §ebelongs to family " + family.getRarity().getDisplayName()
                            + "§r" + "§e " + family.getTranslatedDisplayName().getString()), false);
        }
        return 1;
    }
}
