/*
 * Grants or removes a player's native titan power by running the "daot shifter" command for that
 * player. The titan type string is mapped to a TitanPowerType through TitanUtil.getDannyPowerType.
 * Types with no mapped power count as success, so callers go on as if the command had run.
 * Revoking adds the power's base tag first and removes it again only if the command fails and the
 * tag wasn't already there.
 */
package net.galdelix.util;

import daot.TitanPowerType;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_3222;
import net.galdelix.GaldeLixMod;

public final class DannyShifterCommandBridge
{

	private DannyShifterCommandBridge() {}

	public static boolean activateNativePower(class_3222 player, String titanType)
	{
		Optional<TitanPowerType> nativePower = TitanUtil.getDannyPowerType(titanType);
		// An empty Optional short-circuits to true without running any command.
		return nativePower.isEmpty() || runShifterCommand(player, "set", nativePower.get(), titanType);
	}

	public static boolean revokeNativePower(class_3222 player, String titanType)
	{
		Optional<TitanPowerType> nativePower = TitanUtil.getDannyPowerType(titanType);
		if (nativePower.isEmpty()) return true;

		// Temporarily add the base tag for the remove command; take it away again if the command fails.
		String baseTag = nativePower.get().getTagName();
		boolean hadBaseTag = player.method_5752().contains(baseTag);
		if (!hadBaseTag) player.method_5780(baseTag);

		boolean removed = runShifterCommand(player, "remove", nativePower.get(), titanType);
		if (!removed && !hadBaseTag) player.method_5738(baseTag);
		return removed;
	}

	private static boolean runShifterCommand(class_3222 player, String operation, TitanPowerType nativePower, String exactTitanType)
	{
		// With no server from method_5682 there is no dispatcher, so the call returns false
		// without logging.
		if (player.method_5682() == null) return false;

		// The enum constant name is lower-cased with Locale.ROOT, so a constant FOO_BAR becomes
		// "foo_bar". exactTitanType appears only in the log messages.
		String command = "daot shifter " + operation + " " + player.method_7334().getName() + " "
			+ nativePower.name().toLowerCase(Locale.ROOT);
		try
		{
			var dispatcher = player.method_5682().method_3734().method_9235();
			var source = player.method_5671().method_9206(4).method_9217();
			// Any result above zero counts as success; zero or less falls through to the warning
			// below.
			int result = dispatcher.execute(command, source);
			if (result > 0) return true;
		}
		catch (Exception | LinkageError exception)
		{
			GaldeLixMod.LOGGER.error("Failed to {} {} power for {} through Danny's shifter command",
				operation, exactTitanType, player.method_5477().getString(), exception);
			return false;
		}

		GaldeLixMod.LOGGER.warn("Danny's shifter command refused {} {} power for {}",
			operation, exactTitanType, player.method_5477().getString());
		return false;
	}
}
