// Stand-in for Danny's AoT ModCommands: the /daot command tree (shifter set/remove with the valid titan types, skin apply
// <skin> for authorised players holding a cloak, Hyper skin), registered through Fabric's CommandRegistrationCallback.
package daot;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class ModCommands {
    private static final Set<String> VALID_TYPES = Set.of("attack", "colossal", "armored", "beast", "female", "warhammer", "jaw", "cart");
    private static final Set<String> ALL_SHIFTER_TAGS = Set.of("attack", "colossal", "armored", "beast", "female", "warhammer", "jaw", "cart_shifter");
    private static final String[] SKINS = {"tdxm", "titan", "berserk", "kirito", "needle", "aaron", "royalty"};

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("daot");
        root.then(class_2170.method_9247("shifter").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .then(class_2170.method_9244("type", StringArgumentType.word())
                                        .suggests(ModCommands::suggestTitanTypes)
                                        .executes(ModCommands::setShifter))))
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(ModCommands::removeShifter)
                                .then(class_2170.method_9244("type", StringArgumentType.word()) // remove <targets> [type], as GaldeLix calls it
                                        .suggests(ModCommands::suggestTitanTypes)
                                        .executes(ModCommands::removeShifter)))));
        LiteralArgumentBuilder<class_2168> skin = class_2170.method_9247("skin");
        skin.requires(ModCommands::canTraverseDanny);
        LiteralArgumentBuilder<class_2168> apply = class_2170.method_9247("apply");
        LiteralArgumentBuilder<class_2168> hyper = class_2170.method_9247("hyper");
        hyper.requires(source -> isAuthorized(source, "hyper"));
        hyper.executes(ModCommands::applyHyperSkin);
        apply.then(hyper);
        for (String name : SKINS) {
            LiteralArgumentBuilder<class_2168> node = class_2170.method_9247(name);
            node.requires(source -> isAuthorized(source, name));
            node.executes(context -> applySkin(context, name.toUpperCase()));
            apply.then(node);
        }
        LiteralArgumentBuilder<class_2168> last = class_2170.method_9247("dracula");
        last.requires(source -> isAuthorized(source, "royalty"));
        last.executes(context -> applySkin(context, "DRACULA"));
        apply.then(last);
        skin.then(apply);
        root.then(skin);
        dispatcher.register(root);
    }

    private static Set<UUID> authorizedSet(String skin) {
        return switch (skin) {
            case "tdxm" -> DannysAot.TDXM_AUTHORIZED_UUIDS;
            case "titan" -> DannysAot.TITAN_AUTHORIZED_UUIDS;
            case "berserk" -> DannysAot.BERSERK_AUTHORIZED_UUIDS;
            case "kirito" -> DannysAot.KIRITO_AUTHORIZED_UUIDS;
            case "needle" -> DannysAot.NEEDLE_AUTHORIZED_UUIDS;
            case "aaron" -> DannysAot.AARON_AUTHORIZED_UUIDS;
            case "hyper" -> DannysAot.HYPER_AUTHORIZED_UUIDS;
            default -> DannysAot.ROYALTY_AUTHORIZED_UUIDS;
        };
    }

    private static boolean isAuthorized(class_2168 source, String skin) {
        class_1297 entity = source.method_9228();
        return entity != null && authorizedSet(skin).contains(entity.method_5667());
    }

    private static boolean canTraverseDanny(class_2168 source) {
        if (source.method_9259(2)) return true;
        for (String name : SKINS) if (isAuthorized(source, name)) return true;
        return isAuthorized(source, "hyper");
    }

    private static CompletableFuture<Suggestions> suggestTitanTypes(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        for (String type : VALID_TYPES) builder.suggest(type);
        return builder.buildFuture();
    }

    private static String getTitanDisplayName(String type) {
        return switch (type) {
            case "attack" -> "Attack Titan";
            case "colossal" -> "Colossal Titan";
            case "armored" -> "Armored Titan";
            case "beast" -> "Beast Titan";
            case "female" -> "Female Titan";
            case "warhammer" -> "War Hammer Titan";
            case "jaw" -> "Jaw Titan";
            case "cart" -> "Cart Titan";
            default -> type;
        };
    }

    private static int setShifter(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        String type = StringArgumentType.getString(context, "type");
        if (!VALID_TYPES.contains(type)) {
            context.getSource().method_9213(class_2561.method_43470("Unknown titan type: " + type));
            return 0;
        }
        String display = getTitanDisplayName(type);
        for (class_3222 player : targets) {
            clearShifter(player);
            String tag = "cart".equals(type) ? TitanPowerType.CART.getTagName() : type; // the Cart titan's tag differs from its type
            player.method_5780(tag);
            TitanPowerType power = TitanPowerType.fromTag(tag);
            if (power != null) TitanPowerData.get(player.method_51469()).setPower(player.method_5667(), power);
            String name = player.method_5477().getString();
            context.getSource().method_9226(() -> class_2561.method_43470("Set " + name + " as the " + display + "."), true);
        }
        return targets.size();
    }

    private static int removeShifter(CommandContext<class_2168> context) throws CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        for (class_3222 player : targets) {
            clearShifter(player);
            String name = player.method_5477().getString();
            context.getSource().method_9226(() -> class_2561.method_43470("Removed the titan power of " + name + "."), true);
        }
        return targets.size();
    }

    private static void clearShifter(class_3222 player) {
        for (String tag : ALL_SHIFTER_TAGS) player.method_5738(tag);
        TitanPowerData.get(player.method_51469()).removePower(player.method_5667());
    }

    private static int applyHyperSkin(CommandContext<class_2168> context) throws CommandSyntaxException {
        return applySkin(context, "HYPER");
    }

    private static int applySkin(CommandContext<class_2168> context, String skinName) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 held = player.method_6047();
        if (!(held.method_7909() instanceof CloakItem)) {
            context.getSource().method_9213(class_2561.method_43470("Hold a cloak in your main hand to apply this skin."));
            return 0;
        }
        held.method_57379(DannysAot.CLOAK_SKIN, skinName);
        context.getSource().method_9226(() -> class_2561.method_43470("Applied " + skinName + " skin to " + held.method_7964().getString() + "."), false);
        return 1;
    }
}
