/*
 * Copies the server's gameplay settings to a client so that its local logic uses the server's
 * values. sendToPlayer snapshots seven fields of GaldeLixConfig.server into a packet. The codec
 * writes them in a fixed order and reads them back in the same order. handleClient then passes
 * them, on the client thread, to GaldeLixConfig.syncedServer.update rather than to
 * GaldeLixConfig.server.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.GaldeLixConfig;

public record SyncServerConfigPacket(
		boolean titanFearSystemEnabled,
		int titanFearKillsForImmunity,
		boolean progressionSystemEnabled,
		boolean dashEnabled,
		boolean familyHeightEnabled,
		double dashCooldownSeconds,
		double healingCooldownSeconds) implements class_8710 {

	public static final class_8710.class_9154<SyncServerConfigPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_server_config"));

	/**
	 * Hand-written codec. The writer and the reader must list the seven fields in the same order,
	 * because nothing on the wire names them.
	 */
	public static final class_9139<class_9129, SyncServerConfigPacket> CODEC = class_9139.<class_9129, SyncServerConfigPacket>method_56437(
			(buf, packet) -> {
				buf.method_52964(packet.titanFearSystemEnabled());
				// A fixed four-byte int is paired with readInt in the reader. Switching only one
				// side to a variable-length int would shift every field after it.
				buf.method_53002(packet.titanFearKillsForImmunity());
				buf.method_52964(packet.progressionSystemEnabled());
				buf.method_52964(packet.dashEnabled());
				buf.method_52964(packet.familyHeightEnabled());
				buf.method_52940(packet.dashCooldownSeconds());
				buf.method_52940(packet.healingCooldownSeconds());
			},
			buf -> new SyncServerConfigPacket(
					buf.readBoolean(),
					buf.readInt(),
					buf.readBoolean(),
					buf.readBoolean(),
					buf.readBoolean(),
					buf.readDouble(),
					buf.readDouble()
			)
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	public static void handleClient(SyncServerConfigPacket packet, ClientPlayNetworking.Context context) {
		// The arguments are positional and follow the record's component order. A reorder here or
		// in update silently swaps values of the same type, such as the two cooldowns or the
		// boolean flags.
		context.client().execute(() ->
				GaldeLixConfig.syncedServer.update(
						packet.titanFearSystemEnabled(),
						packet.titanFearKillsForImmunity(),
						packet.progressionSystemEnabled(),
						packet.dashEnabled(),
						packet.familyHeightEnabled(),
						packet.dashCooldownSeconds(),
						packet.healingCooldownSeconds()
				)
		);
	}

	/**
	 * Reads the config at call time, so calling it again after the server config changes sends the
	 * new values.
	 */
	public static void sendToPlayer(class_3222 player) {
		ServerPlayNetworking.send(player, new SyncServerConfigPacket(
				GaldeLixConfig.server.titanFearSystemEnabled,
				GaldeLixConfig.server.titanFearKillsForImmunity,
				GaldeLixConfig.server.progressionSystemEnabled,
				GaldeLixConfig.server.dashEnabled,
				GaldeLixConfig.server.familyHeightEnabled,
				GaldeLixConfig.server.dashCooldownSeconds,
				GaldeLixConfig.server.healingCooldownSeconds
		));
	}
}
