/*
 * Carries five movement flags from a client to the flight controls of a MarleyAirshipEntity.
 * handle queues the work on the server and reads the sender's vehicle. It forwards the flags
 * through setFlightInput only when that vehicle is an airship and isController accepts the sender.
 * Any other packet leaves the airship's input untouched.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.entity.MarleyAirshipEntity;

public record MarleyAirshipInputPacket(boolean ascending, boolean descending, boolean forward, boolean left, boolean right) implements class_8710 {
    public static final class_8710.class_9154<MarleyAirshipInputPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "marley_airship_input"));
    /**
     * All five booleans use the same field_48547 codec, written and read in declaration order:
     * ascending, descending, forward, left, right.
     */
    public static final class_9139<class_9129, MarleyAirshipInputPacket> CODEC = class_9139.method_56906(class_9135.field_48547, MarleyAirshipInputPacket::ascending, class_9135.field_48547, MarleyAirshipInputPacket::descending, class_9135.field_48547, MarleyAirshipInputPacket::forward, class_9135.field_48547, MarleyAirshipInputPacket::left, class_9135.field_48547, MarleyAirshipInputPacket::right, MarleyAirshipInputPacket::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(MarleyAirshipInputPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_1297 vehicle = context.player().method_5854();
            if (vehicle instanceof MarleyAirshipEntity) {
                MarleyAirshipEntity airship = (MarleyAirshipEntity)vehicle;
                // Passengers who are not the controller can still send this packet, but their
                // flags are discarded here.
                if (airship.isController(context.player())) {
                    airship.setFlightInput(packet.ascending(), packet.descending(), packet.forward(), packet.left(), packet.right());
                }
            }
        });
    }
}
