/*
 * Lets a player draw a titan power out of a target into a syringe and later inherit or store it.
 * register hooks two use callbacks. Using an empty syringe on a qualifying target removes the
 * target's power and swaps the held item for a syringe tagged by setPower. Sneak-using a filled
 * syringe reads that tag back through getPower. If the player has no power yet, it is granted as
 * the active one, but only for Eldian or Royal bloodlines. If the player already has a power, it
 * is added to storage instead. All state changes run only when the level is not client-side.
 */
package net.galdelix.handler;

import daot.BloodlineData;
import daot.BloodlineType;
import daot.DannysAot;
import daot.EmptySyringeItem;
import daot.SyringeItem;
import daot.TitanPowerData;
import daot.TitanPowerHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_9279;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.data.TitanStorageData;
import net.galdelix.network.AssignTitanAbilityPacket;
import net.galdelix.network.SyncSkillDataPacket;
import net.galdelix.network.SyncTitanPowerPacket;
import net.galdelix.util.DannyShifterCommandBridge;
import net.galdelix.util.TitanUtil;

public final class PowerSyringeHandler {
	/**
	 * Custom-data key under which the normalized power name is written; getPower and setPower must
	 * both use it or filled syringes stop being recognized.
	 */
	public static final String POWER_DATA_KEY = "GaldeLixTitanPower";
	// Custom model data value used for the filled syringe of each titan power
	private static final Map<String, Integer> MODEL_IDS = Map.ofEntries(
			Map.entry("attack", 1),
			Map.entry("attack_2", 2),
			Map.entry("attack_3", 3),
			Map.entry("attack_4", 4),
			Map.entry("armored", 5),
			Map.entry("beast", 6),
			Map.entry("beast_2", 7),
			Map.entry("colossal", 8),
			Map.entry("erencolossal", 9),
			Map.entry("armincolossal", 10),
			Map.entry("female", 11),
			Map.entry("support_femalewolf", 11),
			Map.entry("warhammer", 12),
			Map.entry("warhammer_2", 13),
			Map.entry("support_warhammer", 14),
			Map.entry("jaw", 15),
			Map.entry("falco_jaw", 16),
			Map.entry("founding", 17),
			Map.entry("founding_2", 18),
			Map.entry("ymirfounding", 19),
			Map.entry("cart", 20),
			Map.entry("support_fish", 20),
			Map.entry("ogre", 21),
			Map.entry("supporter_rodreiss", 22),
			Map.entry("support_catbeast", 23),
			Map.entry("frieda", 1),
			Map.entry("supporter_levititan", 1),
			Map.entry("support_wildmutt", 15)
	);
	/**
	 * Guards register so that repeated calls do not hook the same callbacks twice.
	 */
	private static boolean registered;

	private PowerSyringeHandler() {
	}

	public static void register() {
		if (registered) {
			return;
		}

		registered = true;
		UseEntityCallback.EVENT.register(PowerSyringeHandler::interactWithEntity);
		UseItemCallback.EVENT.register(PowerSyringeHandler::useFilledSyringe);
	}

	/**
	 * Yields empty for any item that is not a SyringeItem, for a stack without custom data, or for
	 * a stored value that does not normalize to a known power; otherwise it yields the normalized
	 * name.
	 */
	public static Optional<String> getPower(class_1799 stack) {
		if (!(stack.method_7909() instanceof SyringeItem)) {
			return Optional.empty();
		}
		class_9279 data = stack.method_57824(class_9334.field_49628);
		if (data == null) {
			return Optional.empty();
		}
		String power = TitanUtil.normalizeTitanType(data.method_57461().method_10558(POWER_DATA_KEY));
		return TitanUtil.isKnownTitanPower(power) ? Optional.of(power) : Optional.empty();
	}

	/**
	 * Unknown powers are ignored and the stack stays unchanged. Otherwise it writes the normalized
	 * name and sets model data from MODEL_IDS, falling back to 0 for a power with no entry; for
	 * example "beast_2" gives 7.
	 */
	public static void setPower(class_1799 stack, String titanPower) {
		String power = TitanUtil.normalizeTitanType(titanPower);
		if (!TitanUtil.isKnownTitanPower(power)) {
			return;
		}

		class_9279.method_57452(class_9334.field_49628, stack, tag -> tag.method_10582(POWER_DATA_KEY, power));
		stack.method_57379(class_9334.field_49637, new class_9280(MODEL_IDS.getOrDefault(power, 0)));
	}

	/**
	 * Handles an empty syringe used on a villager or a server player; any other item or target
	 * returns class_1269.field_5811 untouched.
	 */
	private static class_1269 interactWithEntity(class_1657 extractor, class_1937 level, class_1268 hand, class_1297 entity, class_3966 hitResult) {
		class_1799 held = extractor.method_5998(hand);
		if (!(held.method_7909() instanceof EmptySyringeItem)
				|| !(entity instanceof class_1309 target)
				|| !(target instanceof class_1646 || target instanceof class_3222)) {
			return class_1269.field_5811;
		}

		// A villager counts only while it carries the "galdelix_ai_exhausted" tag, even when a
		// power can be resolved for it; a player counts through whatever power TitanUtil finds.
		boolean exhaustedVillager = target instanceof class_1646
				&& target.method_5752().contains("galdelix_ai_exhausted");
		Optional<String> targetPower = target instanceof class_1646 villager
				? getExhaustedVillagerPower(villager)
				: TitanUtil.getTitanPowerFromEntity(target);
		if (!exhaustedVillager && target instanceof class_1646) {
			return class_1269.field_5811;
		}
		if (targetPower.isEmpty()) {
			return class_1269.field_5811;
		}

		// The effect check runs on both sides so client and server agree on the outcome, but only
		// the server sends the hint text.
		if (!hasExtractionEffects(target)) {
			if (!level.method_8608() && extractor instanceof class_3222 serverExtractor) {
				serverExtractor.method_7353(class_2561.method_43470("Target needs Slowness, Weakness, and Mining Fatigue."), true);
			}
			return class_1269.field_5814;
		}

		// The client stops here, so removal and the item swap happen once, on the server.
		if (level.method_8608()) {
			return class_1269.field_5812;
		}

		String power = targetPower.get();
		// The reward variant is picked before the villager's power is removed. For example, with
		// three natural variants the villager's random source picks index 0, 1 or 2.
		if (target instanceof class_1646 villager) {
			power = chooseVillagerRewardVariant(villager, power);
			removeVillagerPower((class_3218) level, villager);
		} else if (target instanceof class_3222 targetPlayer) {
			removePlayerPower(targetPlayer, power);
		}

		// The whole stack in the used hand is replaced by one filled syringe.
		class_1799 filled = new class_1799(DannysAot.SYRINGE);
		setPower(filled, power);
		extractor.method_6122(hand, filled);
		extractor.method_7353(class_2561.method_43470("Extracted ").method_10852(class_2561.method_43471(TitanUtil.getTranslationKey(power))).method_10852(class_2561.method_43470(" power.")), true);
		return class_1269.field_5812;
	}

	/**
	 * Sneak-use of a filled syringe; a non-sneaking player or a stack without a valid power passes
	 * through unchanged. The syringe is consumed only after a grant or a store succeeds, and every
	 * failure returns the stack as it was.
	 */
	private static class_1271<class_1799> useFilledSyringe(class_1657 player, class_1937 level, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		Optional<String> syringePower = getPower(stack);
		if (!player.method_5715() || syringePower.isEmpty()) {
			return class_1271.method_22430(stack);
		}

		if (level.method_8608()) {
			return class_1271.method_22427(stack);
		}

		// The cast relies on players past the client check being server players.
		class_3222 serverPlayer = (class_3222) player;
		String power = syringePower.get();
		if (!TitanUtil.hasTitanPower(serverPlayer)) {
			BloodlineType bloodline = BloodlineData.get(serverPlayer.method_51469()).getBloodline(serverPlayer.method_5667());
			if (bloodline != BloodlineType.ELDIAN && bloodline != BloodlineType.ROYAL) {
				serverPlayer.method_7353(class_2561.method_43470("Only Eldians and Royals can inherit this Titan power."), true);
				return class_1271.method_22431(stack);
			}
			if (!grantActivePower(serverPlayer, power)) {
				serverPlayer.method_7353(class_2561.method_43471("message.galdelix.titan_storage.activation_failed"), true);
				return class_1271.method_22431(stack);
			}

			consumeFilledSyringe(serverPlayer, hand);
			// The hand is read again because consumeFilledSyringe may have replaced the stack.
			return class_1271.method_22427(serverPlayer.method_5998(hand));
		}

		// A power that is already active or already stored is refused, so the same power is never
		// held twice.
		if (TitanUtil.hasActiveTitan(serverPlayer, power) || TitanStorageData.hasStoredTitan(serverPlayer, power)) {
			serverPlayer.method_7353(class_2561.method_43470("You already possess this Titan power."), true);
			return class_1271.method_22431(stack);
		}

		TitanStorageData.addStoredTitan(serverPlayer, power);
		AssignTitanAbilityPacket.sync(serverPlayer);
		serverPlayer.method_7353(class_2561.method_43470("Stored ").method_10852(class_2561.method_43471(TitanUtil.getTranslationKey(power))).method_10852(class_2561.method_43470(" power.")), true);
		consumeFilledSyringe(serverPlayer, hand);
		return class_1271.method_22427(serverPlayer.method_5998(hand));
	}

	/**
	 * All three effects named in the hint message must be active at once.
	 */
	private static boolean hasExtractionEffects(class_1309 target) {
		return target.method_6059(class_1294.field_5909)
				&& target.method_6059(class_1294.field_5911)
				&& target.method_6059(class_1294.field_5901);
	}

	/**
	 * Prefers a tag of the form "galdelix_ai_exhausted_power:<type>". For example, a suffix
	 * "beast_2" yields "beast_2" if that name is known. When several such tags exist, the tag
	 * set's iteration order decides which wins; with none, it falls back to TitanUtil's lookup.
	 */
	private static Optional<String> getExhaustedVillagerPower(class_1646 villager) {
		Optional<String> exactPower = villager.method_5752().stream()
				.filter(tag -> tag.startsWith("galdelix_ai_exhausted_power:"))
				.map(tag -> TitanUtil.normalizeTitanType(tag.substring("galdelix_ai_exhausted_power:".length())))
				.filter(TitanUtil::isKnownTitanPower)
				.findFirst();
		return exactPower.isPresent() ? exactPower : TitanUtil.getTitanPowerFromEntity(villager);
	}

	/**
	 * When the power has no natural variants, the source power itself is the reward.
	 */
	private static String chooseVillagerRewardVariant(class_1646 villager, String sourcePower) {
		List<String> variants = TitanUtil.getNaturalAcquisitionVariants(sourcePower);
		return variants.isEmpty()
				? sourcePower
				: variants.get(villager.method_59922().method_43048(variants.size()));
	}

	/**
	 * Strips the exhausted tags along with the power, so a second extraction fails at the
	 * exhausted-tag check. It also removes the three effects so the villager is left without them.
	 */
	private static void removeVillagerPower(class_3218 level, class_1646 villager) {
		TitanPowerData powerData = TitanPowerData.get(level);
		if (villager.method_5752().contains("galdelix_cart_powered_villager")) {
			villager.method_5738("galdelix_cart_powered_villager");
		}
		powerData.removePower(villager.method_5667());
		TitanPowerHelper.broadcastPowerRemoval(level, villager.method_5628());
		villager.method_5738("galdelix_ai_exhausted");
		// Matching tags are collected into a list first, so removing them does not change the tag
		// set while it is being streamed.
		villager.method_5752().stream()
				.filter(tag -> tag.startsWith("galdelix_ai_exhausted_power:"))
				.toList()
				.forEach(villager::method_5738);
		villager.method_6016(class_1294.field_5909);
		villager.method_6016(class_1294.field_5911);
		villager.method_6016(class_1294.field_5901);
	}

	/**
	 * The two form tags are removed whatever power is taken. The client then receives the
	 * remaining active titan in upper case, or "NONE" if none is left.
	 */
	private static void removePlayerPower(class_3222 player, String power) {
		player.method_5738(power);
		if ("founding".equals(power)) {
			player.method_5738("founder");
		}
		if ("cart".equals(power)) {
			player.method_5738("cart_shifter");
		}
		if ("ogre".equals(power)) {
			player.method_5738("ogre_shifter");
		}
		player.method_5738("falco_jaw_wing_form");
		player.method_5738("half_colossal_form");
		DannyShifterCommandBridge.revokeNativePower(player, power);
		String remaining = TitanUtil.getActiveTitan(player).map(value -> value.toUpperCase(Locale.ROOT)).orElse("NONE");
		ServerPlayNetworking.send(player, new SyncTitanPowerPacket(remaining));
		SyncSkillDataPacket.send(player);
		player.method_7353(class_2561.method_43470("Your ").method_10852(class_2561.method_43471(TitanUtil.getTranslationKey(power))).method_10852(class_2561.method_43470(" power was extracted.")), false);
	}

	/**
	 * Returns false with no tags changed when the bridge refuses activation.
	 */
	private static boolean grantActivePower(class_3222 player, String power) {
		if (!DannyShifterCommandBridge.activateNativePower(player, power)) {
			return false;
		}
		// Clear tags of every titan type that shares the same base power
		TitanUtil.getDannyPowerType(power).ifPresent(basePower -> {
			for (String titanType : TitanUtil.TITAN_POWER_TYPES) {
				if (TitanUtil.getDannyPowerType(titanType).filter(basePower::equals).isPresent()) {
					player.method_5738(titanType);
					player.method_5738(TitanUtil.activeTag(titanType));
				}
			}
		});
		// The active tag is added after the loop, because the loop also strips activeTag of the
		// power itself.
		player.method_5780(TitanUtil.activeTag(power));
		TitanAbilityLoadoutData.initializeDefaultLoadout(player, power);
		ServerPlayNetworking.send(player, new SyncTitanPowerPacket(power.toUpperCase(Locale.ROOT)));
		AssignTitanAbilityPacket.sync(player);
		SyncSkillDataPacket.send(player);
		player.method_7353(class_2561.method_43470("Inherited ").method_10852(class_2561.method_43471(TitanUtil.getTranslationKey(power))).method_10852(class_2561.method_43470(" power.")), false);
		return true;
	}

	/**
	 * When field_7477 on the player's abilities is set, the filled syringe stays in hand;
	 * otherwise it becomes an empty syringe.
	 */
	private static void consumeFilledSyringe(class_3222 player, class_1268 hand) {
		if (!player.method_31549().field_7477) {
			player.method_6122(hand, new class_1799(DannysAot.EMPTY_SYRINGE));
		}
	}
}
