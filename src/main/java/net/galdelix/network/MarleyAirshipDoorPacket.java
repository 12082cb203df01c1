/*
 * A client sends this fieldless request to toggle the back door of the MarleyAirshipEntity it is
 * riding. handle queues the work on the server and ignores the packet when the player's current
 * vehicle is not an airship; toggleBackDoor receives the player and makes any further decision.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.entity.MarleyAirshipEntity;

public record MarleyAirshipDoorPacket() implements class_8710 {
    public static final class_8710.class_9154<MarleyAirshipDoorPacket> TYPE = new class_8710.class_9154(class_2960.method_60655("galdelix", "marley_airship_door"));
    /**
     * The packet has no fields, so the codec writes nothing and every decode yields this one
     * shared instance.
     */
    public static final class_9139<class_9129, MarleyAirshipDoorPacket> CODEC = class_9139.method_56431(new MarleyAirshipDoorPacket());

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public static void handle(MarleyAirshipDoorPacket packet, ServerPlayNetworking.Context context) {
        context.server().execute(() -> {
            class_1297 vehicle = context.player().method_5854();
            if (vehicle instanceof MarleyAirshipEntity) {
                MarleyAirshipEntity airship = (MarleyAirshipEntity)vehicle;
                airship.toggleBackDoor(context.player());
            }
        });
    }
}
