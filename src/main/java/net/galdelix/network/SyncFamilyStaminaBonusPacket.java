/*
 * Delivers the stamina bonus for a player's family to that player's client. sendToPlayer reads the
 * family from PlayerFamilyData, converts it with FamilyStaminaBonus, and sends the result as one
 * float. handleClient stores the value in ClientFamilyStaminaBonus on the client thread. The bonus
 * is recomputed on every send, so calling sendToPlayer after a family change refreshes the
 * client's value.
 */
package net.galdelix.network;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.galdelix.data.ClientFamilyStaminaBonus;
import net.galdelix.data.FamilyStaminaBonus;
import net.galdelix.data.PlayerFamilyData;

public record SyncFamilyStaminaBonusPacket(float staminaBonus) implements class_8710 {
	public static final class_8710.class_9154<SyncFamilyStaminaBonusPacket> TYPE =
			new class_8710.class_9154<>(class_2960.method_60655("galdelix", "sync_family_stamina_bonus"));

	/**
	 * The float is written and read as is, so NaN or infinite values reach the client unchanged,
	 * and handleClient stores whatever arrives.
	 */
	public static final class_9139<class_9129, SyncFamilyStaminaBonusPacket> CODEC = class_9139.<class_9129, SyncFamilyStaminaBonusPacket>method_56437(
			(buf, packet) -> buf.method_52941(packet.staminaBonus()),
			buf -> new SyncFamilyStaminaBonusPacket(buf.readFloat())
	);

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	public static void handle(SyncFamilyStaminaBonusPacket packet, ServerPlayNetworking.Context context) {
	}

	public static void handleClient(SyncFamilyStaminaBonusPacket packet, ClientPlayNetworking.Context context) {
		context.client().execute(() -> {
			ClientFamilyStaminaBonus.set(packet.staminaBonus());
		});
	}

	public static void sendToPlayer(class_3222 player) {
		PlayerFamilyData data = PlayerFamilyData.get(player);
		float bonus = FamilyStaminaBonus.getStaminaBonus(data.getFamily());
		SyncFamilyStaminaBonusPacket packet = new SyncFamilyStaminaBonusPacket(bonus);
		ServerPlayNetworking.send(player, packet);
	}
}
