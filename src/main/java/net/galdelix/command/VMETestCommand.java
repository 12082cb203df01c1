/*
 * Registers a "vmetest" subcommand tree under a caller-supplied root builder. The bare form
 * toggles a test for the player who runs it, while "start", "stop" and "status" act on that player
 * or, through a "player" argument, on a named one. Every test state check and change goes through
 * VMETestHandler, and isInTest is always consulted first. Starting also looks for the nearest
 * VMEMarkerEntity around the target and passes it to the handler. Each path returns a Brigadier
 * result: 1 when the action or report happened, 0 otherwise.
 */
package net.galdelix.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.entity.VMEMarkerEntity;
import net.galdelix.handler.VMETestHandler;

public class VMETestCommand {

    /**
     * Only attaches nodes to the given root, so registration with a dispatcher is up to the
     * caller. The base node needs permission level 0, and that requirement covers the whole
     * subtree. Each "player" argument node adds a level 2 check, so acting on someone else needs
     * more than acting on yourself.
     */
    public static void register(LiteralArgumentBuilder<class_2168> root) {
        root.then(
            class_2170.method_9247("vmetest")
                .requires(source -> source.method_9259(0))
                .executes(context -> {
                    class_2168 source = context.getSource();
                    // The executor may be a console or a non-player entity; only a player gets the
                    // self-targeted action, and anything else gets a translated error and result
                    // 0.
                    class_1297 sourceEntity = source.method_9228();

                    if (sourceEntity instanceof class_3222 player) {
                        return toggleTest(player);
                    } else {
                        source.method_9213(class_2561.method_43471("commands.vmetest.error.console"));
                        return 0;
                    }
                })
                .then(
                    class_2170.method_9247("start")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            class_1297 sourceEntity = source.method_9228();

                            if (sourceEntity instanceof class_3222 player) {
                                return startTest(player);
                            } else {
                                source.method_9213(class_2561.method_43471("commands.vmetest.error.console"));
                                return 0;
                            }
                        })
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> {
                                    // The target comes from the argument, not from the source, so
                                    // an operator can start a test for someone else. The feedback
                                    // in startTest goes to the target player, so the operator sees
                                    // none of it here.
                                    class_3222 player = class_2186.method_9315(context, "player");
                                    return startTest(player);
                                })
                        )
                )
                .then(
                    class_2170.method_9247("stop")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            class_1297 sourceEntity = source.method_9228();

                            if (sourceEntity instanceof class_3222 player) {
                                return stopTest(player);
                            } else {
                                source.method_9213(class_2561.method_43471("commands.vmetest.error.console"));
                                return 0;
                            }
                        })
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> {
                                    class_3222 player = class_2186.method_9315(context, "player");
                                    return stopTest(player);
                                })
                        )
                )
                .then(
                    class_2170.method_9247("status")
                        .executes(context -> {
                            class_2168 source = context.getSource();
                            class_1297 sourceEntity = source.method_9228();

                            if (sourceEntity instanceof class_3222 player) {
                                return showStatus(source, player);
                            } else {
                                source.method_9213(class_2561.method_43471("commands.vmetest.error.console"));
                                return 0;
                            }
                        })
                        .then(
                            class_2170.method_9244("player", class_2186.method_9305())
                                .requires(source -> source.method_9259(2))
                                .executes(context -> {
                                    class_3222 player = class_2186.method_9315(context, "player");
                                    // Unlike start and stop, the status reply goes to the command
                                    // source, so the operator who named the player is the one who
                                    // reads it.
                                    return showStatus(context.getSource(), player);
                                })
                        )
                )
        );
    }

    /**
     * Picks stop or start from the current handler state. Each of those checks the state again, so
     * the result matches calling them directly.
     */
    private static int toggleTest(class_3222 player) {
        if (VMETestHandler.isInTest(player)) {
            return stopTest(player);
        } else {
            return startTest(player);
        }
    }

    /**
     * The already-in-test check runs before the marker search, so an active test never triggers a
     * world query. With no marker nearby, the player gets a message and the result is 0. Otherwise
     * the handler's boolean decides between 1 and 0.
     */
    private static int startTest(class_3222 player) {
        if (VMETestHandler.isInTest(player)) {
            player.method_43502(class_2561.method_43471("commands.vmetest.error.already_in_test"), true);
            return 0;
        }

        VMEMarkerEntity marker = findNearestMarker(player);

        if (marker == null) {
            player.method_43502(class_2561.method_43471("message.galdelix.vme_test.no_marker"), true);
            return 0;
        }

        if (VMETestHandler.startTest(player, marker)) {
            return 1;
        }

        return 0;
    }

    /**
     * Searches a box built from the player's block position and grown by 10.0 on every side, then
     * keeps the closest marker by entity distance. For example, markers at 4.0 and 9.5 give the
     * one at 4.0. Because the comparison is strict, a tie keeps the marker listed first. An empty
     * list returns null, which startTest turns into the no-marker message.
     */
    private static VMEMarkerEntity findNearestMarker(class_3222 player) {
        class_238 box = new class_238(player.method_24515()).method_1014(10.0);
        List<VMEMarkerEntity> markers = player.method_37908().method_18467(
                VMEMarkerEntity.class,
                box
        );
        VMEMarkerEntity nearest = null;
        // Starting at Double.MAX_VALUE lets any first marker win the comparison.
        double nearestDistance = Double.MAX_VALUE;

        for (VMEMarkerEntity marker : markers) {
            double distance = player.method_5739(marker);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = marker;
            }
        }

        return nearest;
    }

    /**
     * A player not in a test gets an error and result 0 without the handler being called.
     * Otherwise the handler's stop result decides between 1 and 0.
     */
    private static int stopTest(class_3222 player) {
        if (!VMETestHandler.isInTest(player)) {
            player.method_43502(class_2561.method_43471("commands.vmetest.error.not_in_test"), true);
            return 0;
        }

        if (VMETestHandler.stopTest(player)) {
            return 1;
        }

        return 0;
    }

    /**
     * Returns 1 in both branches, because reporting "not in test" still counts as success. The
     * player's display name string fills the translation argument.
     */
    private static int showStatus(class_2168 source, class_3222 player) {
        boolean inTest = VMETestHandler.isInTest(player);

        if (inTest) {
            source.method_45068(class_2561.method_43469("commands.vmetest.status.in_test", player.method_5477().getString()));
        } else {
            source.method_45068(class_2561.method_43469("commands.vmetest.status.not_in_test", player.method_5477().getString()));
        }

        return 1;
    }
}
