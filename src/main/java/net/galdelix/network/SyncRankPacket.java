/*
 * Sends a player's division, rank and kill counters as two strings followed by three
 * variable-length ints.
 */
package net.galdelix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncRankPacket(
		String division,
		String rank,
		int totalKills,
		int killsTowardsNext,
		int killsRequired
) implements class_8710 {
	public static final class_8710.class_9154<SyncRankPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_rank"));

	/**
	 * The pair order here is both the wire order and the argument order of the canonical
	 * constructor, so adding or moving a field means changing both. killsTowardsNext and
	 * killsRequired are sent as given, with no check between them.
	 */
	public static final class_9139<class_9129, SyncRankPacket> CODEC = class_9139.method_56906(
			class_9135.field_48554, SyncRankPacket::division,
			class_9135.field_48554, SyncRankPacket::rank,
			class_9135.field_49675, SyncRankPacket::totalKills,
			class_9135.field_49675, SyncRankPacket::killsTowardsNext,
			class_9135.field_49675, SyncRankPacket::killsRequired,
			SyncRankPacket::new
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
