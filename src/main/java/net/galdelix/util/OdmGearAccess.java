package net.galdelix.util;

import daot.DannysAot;
import daot.ODMHarnessItem;
import daot.OdmHarness;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Reads and writes ODM gear that may sit inside a harness worn in the class_1304.field_6172 slot.
 * Harness gear is handed out as a copy, so changes made by consumeGas or setGas persist only
 * through saveHarnessGear. That method writes the changed copy back into the harness, calls
 * method_5431 on the inventory and calls method_7623 on field_7512.
 */
public final class OdmGearAccess
{
	private OdmGearAccess() {}

	public static class_1799 getLegGear(class_1309 entity)
	{
		return getLegGear(entity.method_6118(class_1304.field_6172));
	}

	public static class_1799 getLegGear(class_1799 leggings)
	{
		// Non-harness stacks are returned as they are, so edits to them apply directly.
		return leggings.method_7909() instanceof ODMHarnessItem
			? OdmHarness.getGear(leggings).method_7972()
			: leggings;
	}

	public static void saveHarnessGear(class_1657 player, class_1799 gear)
	{
		class_1799 harness = OdmHarness.getHarness(player);
		class_1799 current = OdmHarness.getGear(harness);
		// Returns early when either stack is empty (method_7960), when method_7984 rejects the
		// pair, or when method_7973 accepts it, so only a change to matching gear gets written.
		if (gear.method_7960() || current.method_7960() || !class_1799.method_7984(current, gear)
			|| class_1799.method_7973(current, gear)) return;

		// Stores a fresh copy so the caller's stack and the harness don't share one instance.
		OdmHarness.setGear(harness, gear.method_7972());
		player.method_31548().method_5431();
		if (player instanceof class_3222 serverPlayer) serverPlayer.field_7512.method_7623();
	}

	public static boolean consumeGas(class_1799 gear, int amount, class_1657 player)
	{
		boolean consumed = DannysAot.consumeGasFromGear(gear, amount, player);
		// Saves even when consumption failed; the early return in saveHarnessGear skips gear that
		// hasn't changed.
		saveHarnessGear(player, gear);
		return consumed;
	}

	public static void setGas(class_1657 player, class_1799 gear, int amount)
	{
		DannysAot.setGasOnGear(gear, amount);
		saveHarnessGear(player, gear);
	}
}
