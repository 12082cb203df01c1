package net.galdelix.util;

import java.util.Set;

import net.minecraft.class_3222;

/**
 * Rewrites a player's old titan tags to current names. The "cart" tag is turned into a native
 * power through the shifter bridge, and every other tag is passed through migrateTag.
 * canonicalPower maps old power names to new ones and leaves new names unchanged, so running
 * migrate again changes nothing.
 */
public final class TitanTagMigration
{
	private TitanTagMigration() {}

	public static void migrate(class_3222 player)
	{
		// Removes "cart" only when activation succeeds, and that includes types with no mapped
		// native power.
		if (player.method_5752().contains("cart") && DannyShifterCommandBridge.activateNativePower(player, "cart"))
		{
			player.method_5738("cart");
		}
		// Loops over a copy because the body adds and removes tags.
		for (String tag : Set.copyOf(player.method_5752()))
		{
			String replacement = migrateTag(tag);
			// The old tag is dropped only if the replacement is already present or method_5780
			// returns true, so a refused add keeps the old tag.
			if (!replacement.equals(tag)
				&& (player.method_5752().contains(replacement) || player.method_5780(replacement)))
			{
				player.method_5738(tag);
			}
		}
	}

	public static String canonicalPower(String power)
	{
		return switch (power)
		{
			case "support_frieda", "supporter_frieda" -> "frieda";
			case "female_wolf" -> "support_femalewolf";
			default -> power;
		};
	}

	/**
	 * Tries a bare power name first, then the single-power prefixes, then the loadout form. For
	 * example, "stored_female_wolf" becomes "stored_support_femalewolf".
	 */
	public static String migrateTag(String tag)
	{
		String active = canonicalPower(tag);
		if (!active.equals(tag)) return active;
		for (String prefix : new String[]{"stored_", "galdelix_loadout_defaults_initialized:",
			"galdelix_ai_power:", "galdelix_ai_variant:"})
		{
			if (tag.startsWith(prefix)) return prefix + canonicalPower(tag.substring(prefix.length()));
		}
		String prefix = "galdelix_loadout:";
		if (tag.startsWith(prefix))
		{
			// The limit of -1 keeps trailing empty fields, and only four-field entries change. For
			// example, "galdelix_loadout:supporter_frieda:a:female_wolf:b" becomes
			// "galdelix_loadout:frieda:a:support_femalewolf:b".
			String[] parts = tag.substring(prefix.length()).split(":", -1);
			if (parts.length == 4)
			{
				parts[0] = canonicalPower(parts[0]);
				parts[2] = canonicalPower(parts[2]);
				return prefix + String.join(":", parts);
			}
		}
		return tag;
	}
}
