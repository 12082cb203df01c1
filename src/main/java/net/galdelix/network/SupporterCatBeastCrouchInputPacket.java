/*
 * Sends the client's crouch flag to the server as a single boolean. If the sender is riding a
 * cat-beast titan as its shifter passenger, the server applies the flag to that mount. The handler
 * defers the work to the server thread, where it reads the player's current vehicle.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.entity.SupporterRealCatBeastTitanEntity;

public record SupporterCatBeastCrouchInputPacket(boolean crouching) implements class_8710 {
	public static final class_8710.class_9154<SupporterCatBeastCrouchInputPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "supporter_cat_beast_crouch_input"));

	public static final class_9139<class_9129, SupporterCatBeastCrouchInputPacket> CODEC = class_9139.method_56434(
			class_9135.field_48547, SupporterCatBeastCrouchInputPacket::crouching,
			SupporterCatBeastCrouchInputPacket::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	public static void handle(SupporterCatBeastCrouchInputPacket packet, ServerPlayNetworking.Context context) {
		// Queued onto the server thread so the vehicle lookup and the change to the entity do not
		// run on the network thread.
		context.server().execute(() -> {
			class_1297 vehicle = context.player().method_5854();
			// With no vehicle, any other vehicle, or a rider that is not the shifter passenger,
			// the packet does nothing.
			if (vehicle instanceof SupporterRealCatBeastTitanEntity cat && cat.isShifterPassenger(context.player())) {
				cat.method_5660(packet.crouching());
			}
		});
	}
}
