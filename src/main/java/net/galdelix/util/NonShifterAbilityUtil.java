package net.galdelix.util;

import daot.DannysAot;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

/**
 * Gates abilities for players who are not acting as titans. A non-null player passes canUse when
 * the stacks from method_6047 and method_6079 both match DannysAot.BLADE and the player isn't
 * controlling a titan.
 */
public final class NonShifterAbilityUtil
{
	private NonShifterAbilityUtil() {}

	public static boolean canUse(class_1657 player)
	{
		return player != null && !isControllingTitan(player) && hasRequiredGrips(player);
	}

	public static boolean hasRequiredGrips(class_1657 player)
	{
		return player != null
			&& isOdmGrip(player.method_6047())
			&& isOdmGrip(player.method_6079());
	}

	public static boolean isOdmGrip(class_1799 stack)
	{
		return stack.method_31574(DannysAot.BLADE);
	}

	private static boolean isControllingTitan(class_1657 player)
	{
		// A player carrying the being_grabbed tag counts as not controlling, even when method_5854
		// returns a titan entity.
		if (player.method_5752().contains("dannys-aot:being_grabbed")) return false;
		// Controlling means method_5854 is non-null and TitanUtil maps its entity type to a titan
		// power.
		return player.method_5854() != null
			&& TitanUtil.getTitanPowerFromEntityType(player.method_5854()).isPresent();
	}
}
