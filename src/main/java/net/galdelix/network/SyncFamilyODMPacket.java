/*
 * Pushes a family-based ODM speed multiplier from the server to one client as a single float.
 * sendToPlayer wraps the value and sends it. handleClient runs on the client thread, repairs or
 * clamps the value, and stores it under the local player's UUID through
 * FamilyODMData.updateClientData.
 */
package net.galdelix.network;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.data.FamilyODMData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public record SyncFamilyODMPacket(float odmSpeedMultiplier) implements class_8710 {
	public static final class_8710.class_9154<SyncFamilyODMPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_family_odm"));
	private static final Logger LOGGER = LoggerFactory.getLogger("galdelix-odm");
	/**
	 * Accepted range on the client. Values outside it are clamped, not rejected.
	 */
	private static final float MIN_VALID_MULTIPLIER = 0.1f;
	private static final float MAX_VALID_MULTIPLIER = 5.0f;

	public static final class_9139<class_9129, SyncFamilyODMPacket> CODEC = class_9139.<class_9129, SyncFamilyODMPacket>method_56437(
			(buf, packet) -> buf.method_52941(packet.odmSpeedMultiplier()),
			buf -> new SyncFamilyODMPacket(buf.readFloat())
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	public static void handle(SyncFamilyODMPacket packet, ServerPlayNetworking.Context context) {
	}

	public static void handleClient(SyncFamilyODMPacket packet, ClientPlayNetworking.Context context) {
		context.client().execute(() -> {
			// With no local player, the received value is discarded.
			if (context.player() != null) {
				UUID playerId = context.player().method_5667();
				float multiplier = packet.odmSpeedMultiplier();

				// Validate multiplier: check for NaN/Infinity and clamp to reasonable bounds
				if (Float.isNaN(multiplier) || Float.isInfinite(multiplier)) {
					LOGGER.error("Received invalid ODM multiplier (NaN/Infinity) for player {}, using 1.0", playerId);
					multiplier = 1.0f;
				} else if (multiplier < MIN_VALID_MULTIPLIER || multiplier > MAX_VALID_MULTIPLIER) {
					LOGGER.warn("Received out-of-range ODM multiplier {} for player {}, clamping to valid range",
							multiplier, playerId);
					// Clamp example: 7.0 becomes 5.0 and 0.05 becomes 0.1. NaN must be caught by
					// the earlier branch, because both comparisons are false for NaN and it would
					// otherwise pass through unchanged.
					multiplier = Math.max(MIN_VALID_MULTIPLIER, Math.min(multiplier, MAX_VALID_MULTIPLIER));
				}

				// Stores the repaired or clamped value, keyed by the local player's UUID.
				FamilyODMData.updateClientData(playerId, multiplier);
			}
		});
	}

	/**
	 * Sends the multiplier unchecked. Range checks happen only on the receiving client.
	 */
	public static void sendToPlayer(class_3222 player, float multiplier) {
		SyncFamilyODMPacket packet = new SyncFamilyODMPacket(multiplier);
		ServerPlayNetworking.send(player, packet);
	}
}
