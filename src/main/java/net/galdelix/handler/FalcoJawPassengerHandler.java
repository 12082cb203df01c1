/*
 * Sends each entity use to the guest-mount logic of a FalcoJawTitanEntity or a
 * SupporterBeastTitanEntity, whether the click hit the titan itself or one of its part entities.
 * findFalco runs first, and findCatBeast runs only when it finds nothing. If both find nothing,
 * the callback returns field_5811 so other handlers can act.
 */
package net.galdelix.handler;

import daot.AttackTitanEyeEntity;
import daot.AttackTitanGrabEntity;
import daot.AttackTitanNapeEntity;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.galdelix.entity.FalcoJawTitanEntity;
import net.galdelix.entity.SupporterBeastTitanEntity;

public final class FalcoJawPassengerHandler {
	private FalcoJawPassengerHandler() {
	}

	public static void register() {
		UseEntityCallback.EVENT.register((player, level, hand, target, hitResult) -> {
			FalcoJawTitanEntity falco = findFalco(target);
			if (falco != null) {
				return falco.tryMountGuest(player, hand);
			}
			SupporterBeastTitanEntity catBeast = findCatBeast(target);
			return catBeast == null
					? class_1269.field_5811
					: catBeast.tryMountGuest(player, hand);
		});
	}

	private static FalcoJawTitanEntity findFalco(class_1297 target) {
		if (target instanceof FalcoJawTitanEntity falco) {
			return falco;
		}
		if (target instanceof AttackTitanNapeEntity nape
				&& nape.getParentTitan() instanceof FalcoJawTitanEntity napeFalco) {
			return napeFalco;
		}
		if (target instanceof AttackTitanEyeEntity eye
				&& eye.getParentTitan() instanceof FalcoJawTitanEntity eyeFalco) {
			return eyeFalco;
		}
		return null;
	}

	/**
	 * Unlike findFalco, this also accepts AttackTitanGrabEntity parts, so clicking a grab part
	 * mounts only for this titan type.
	 */
	private static SupporterBeastTitanEntity findCatBeast(class_1297 target) {
		if (target instanceof SupporterBeastTitanEntity catBeast) {
			return catBeast;
		}
		if (target instanceof AttackTitanNapeEntity nape
				&& nape.getParentTitan() instanceof SupporterBeastTitanEntity napeCatBeast) {
			return napeCatBeast;
		}
		if (target instanceof AttackTitanEyeEntity eye
				&& eye.getParentTitan() instanceof SupporterBeastTitanEntity eyeCatBeast) {
			return eyeCatBeast;
		}
		if (target instanceof AttackTitanGrabEntity grab
				&& grab.getParentTitan() instanceof SupporterBeastTitanEntity grabCatBeast) {
			return grabCatBeast;
		}
		return null;
	}
}
