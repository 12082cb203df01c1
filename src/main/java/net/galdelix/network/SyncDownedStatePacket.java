/*
 * Describes one player's downed state: who they are, whether they are downed or carried, who
 * carries them, the bleed-out ticks left, revive progress and reviver count. The codec is written
 * by hand because carrierUuid may be null. The writer therefore sends a presence flag before the
 * optional UUID, and the reader mirrors every step in the same order.
 */
package net.galdelix.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SyncDownedStatePacket(
		UUID playerUuid,
		String playerName,
		boolean downed,
		boolean carried,
		UUID carrierUuid,
		int bleedOutTicksRemaining,
		float reviveProgress,
		int reviverCount) implements class_8710 {
	/**
	 * Shared by the writer and the reader so that the name length limit matches on both sides.
	 */
	private static final int MAX_PLAYER_NAME_LENGTH = 64;

	public static final class_8710.class_9154<SyncDownedStatePacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_downed_state"));

	public static final class_9139<class_9129, SyncDownedStatePacket> CODEC = class_9139.<class_9129, SyncDownedStatePacket>method_56437(
			(buf, packet) -> {
				buf.method_10797(packet.playerUuid());
				buf.method_10788(packet.playerName(), MAX_PLAYER_NAME_LENGTH);
				buf.method_52964(packet.downed());
				buf.method_52964(packet.carried());
				// Presence flag: the reader reads this boolean first and reads a UUID only if it
				// is true. A null carrier therefore costs one byte instead of sixteen and decodes
				// back to null.
				buf.method_52964(packet.carrierUuid() != null);
				if (packet.carrierUuid() != null) {
					buf.method_10797(packet.carrierUuid());
				}
				buf.method_10804(packet.bleedOutTicksRemaining());
				buf.method_52941(packet.reviveProgress());
				buf.method_10804(packet.reviverCount());
			},
			buf -> {
				UUID playerUuid = buf.method_10790();
				String playerName = buf.method_10800(MAX_PLAYER_NAME_LENGTH);
				boolean downed = buf.readBoolean();
				boolean carried = buf.readBoolean();
				UUID carrierUuid = buf.readBoolean() ? buf.method_10790() : null;
				// The last three values are read inside the argument list. Java evaluates
				// arguments left to right, so they come off the buffer in the order the writer put
				// them: bleed-out ticks, revive progress, reviver count.
				return new SyncDownedStatePacket(
						playerUuid,
						playerName,
						downed,
						carried,
						carrierUuid,
						buf.method_10816(),
						buf.readFloat(),
						buf.method_10816()
				);
			}
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
