/*
 * Carries the rider's three flight flags (ascending, descending, forward) from client to server.
 * The handler runs on the server thread and forwards them to the FalcoJawTitanEntity the player is
 * riding. It does this only while that entity is flying and the player is its shifter passenger;
 * in any other case the input is dropped.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.entity.FalcoJawTitanEntity;

public record FalcoJawFlightInputPacket(
        boolean ascending,
        boolean descending,
        boolean forward
) implements class_8710 {

    public static final class_8710.class_9154<FalcoJawFlightInputPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("galdelix", "falco_jaw_flight_input"));

    /**
     * Each flag is encoded as a boolean in declaration order, and reordering these pairs would
     * change the wire layout both sides read.
     */
    public static final class_9139<class_9129, FalcoJawFlightInputPacket> CODEC =
            class_9139.method_56436(
                    class_9135.field_48547, FalcoJawFlightInputPacket::ascending,
                    class_9135.field_48547, FalcoJawFlightInputPacket::descending,
                    class_9135.field_48547, FalcoJawFlightInputPacket::forward,
                    FalcoJawFlightInputPacket::new
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    public static void handle(FalcoJawFlightInputPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            // The vehicle is read inside the scheduled task, so the checks see the player's state
            // when the task runs.
            class_1297 vehicle = context.player().method_5854();
            if (vehicle instanceof FalcoJawTitanEntity falco
                    && falco.isFlying()
                    && falco.isShifterPassenger(context.player())) {
                falco.setFlightInput(packet.ascending(), packet.descending(), packet.forward());
            }
        });
    }
}
