/*
 * Carries the list of titan names available to a player and the currently active one. They are
 * encoded as a list of strings followed by one string, in that order.
 */
package net.galdelix.network;

import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncAvailableTitansPacket(
		List<String> availableTitans,
		String activeTitan) implements class_8710 {

	public static final class_8710.class_9154<SyncAvailableTitansPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_available_titans"));

	public static final class_9139<class_9129, SyncAvailableTitansPacket> CODEC = class_9139.method_56435(
			class_9135.field_48554.method_56433(class_9135.method_56363()), SyncAvailableTitansPacket::availableTitans,
			class_9135.field_48554, SyncAvailableTitansPacket::activeTitan,
			SyncAvailableTitansPacket::new
	);

	/**
	 * Replaces the given list with an unmodifiable copy, so later changes to the caller's list
	 * cannot alter the packet. List.copyOf throws on a null list or a null element.
	 */
	public SyncAvailableTitansPacket {
		availableTitans = List.copyOf(availableTitans);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}
}
