/*
 * Tells a client which ODM traversal mode a player, identified by UUID, is in. The mode travels as
 * a numeric network id. handleClient converts it with OdmTraversalMode.fromNetworkId and, on the
 * client thread, hands the player and mode to OdmTraversalClientHandler.applyRemoteState.
 */
package net.galdelix.network;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.client.OdmTraversalClientHandler;
import net.galdelix.data.OdmTraversalMode;

public record SyncOdmTraversalStatePacket(UUID playerUuid, int modeId) implements class_8710 {
	public static final class_8710.class_9154<SyncOdmTraversalStatePacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_odm_traversal_state"));

	public static final class_9139<class_9129, SyncOdmTraversalStatePacket> CODEC = class_9139.<class_9129, SyncOdmTraversalStatePacket>method_56437(
			(buf, packet) -> {
				buf.method_10797(packet.playerUuid);
				// The id is written as one byte and read back unsigned, so only ids 0 to 255
				// arrive unchanged. For example, 256 would be read as 0.
				buf.method_52997(packet.modeId);
			},
			buf -> new SyncOdmTraversalStatePacket(
					buf.method_10790(),
					buf.readUnsignedByte()
			)
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	public static void handleClient(SyncOdmTraversalStatePacket packet, ClientPlayNetworking.Context context) {
		context.client().execute(() -> OdmTraversalClientHandler.applyRemoteState(packet.playerUuid(),
				OdmTraversalMode.fromNetworkId(packet.modeId())));
	}
}
