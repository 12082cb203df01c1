/*
 * Asks the server to swap the sender to the titan named by a single string. Decoding yields the
 * raw string. handle then queues TitanSwapHandler.swapTitan on the server thread with the sending
 * player and that string, with no check of the name in this file.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.galdelix.handler.TitanSwapHandler;

public record SwapTitanPacket(String titanType) implements class_8710 {
	public static final class_8710.class_9154<SwapTitanPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "swap_titan"));

	public static final class_9139<class_9129, SwapTitanPacket> CODEC = class_9139.method_56434(
			class_9135.field_48554, SwapTitanPacket::titanType,
			SwapTitanPacket::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	public static void handle(SwapTitanPacket packet, ServerPlayNetworking.Context context) {
		context.server().execute(() ->
				TitanSwapHandler.swapTitan(
						context.player(),
						packet.titanType()
				)
		);
	}
}
