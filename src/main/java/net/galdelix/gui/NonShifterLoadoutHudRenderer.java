/*
 * Draws a row of nine ability slots along the bottom of the HUD, each with its bound key as a
 * label. Each slot looks up its 1-based number in the client loadout and resolves it through the
 * ability catalog. The ability is kept only if skill progression has unlocked it. It is then shown
 * as an icon with either an active border or a cooldown overlay and a seconds count. Nothing is
 * drawn unless shouldRender() passes and a player exists.
 */
package net.galdelix.gui;

import daot.DannysAotClient;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.galdelix.client.NonShifterAbilityBarState;
import net.galdelix.client.NonShifterAbilityClientState;
import net.galdelix.data.NonShifterAbilityCatalog;
import net.galdelix.data.NonShifterLoadoutClientData;
import net.galdelix.data.SkillProgressionClientData;

public final class NonShifterLoadoutHudRenderer implements HudRenderCallback {
	private static final int SLOT_SIZE = 22;
	private static final int SLOT_GAP = 2;
	private static final int SLOT_COUNT = 9;
	private static final int TOTAL_WIDTH = (SLOT_COUNT * SLOT_SIZE) + ((SLOT_COUNT - 1) * SLOT_GAP);
	private static final class_2960 SLOT = class_2960.method_60655("dannys-aot", "textures/gui/abilities_slot_unselected.png");

	@Override
	public void onHudRender(class_332 graphics, class_9779 deltaTracker) {
		class_310 minecraft = class_310.method_1551();

		if (!shouldRender() || minecraft.field_1724 == null) {
			return;
		}

		class_327 font = minecraft.field_1772;
		// 214 is the same value as TOTAL_WIDTH (9 × 22 + 8 × 2), so the row is centred
		// horizontally; y leaves a 4 px gap below the slots.
		int startX = (graphics.method_51421() - 214) / 2;
		int y = graphics.method_51443() - SLOT_SIZE - 4;
		class_304[] abilityKeys = abilityKeys();

		for (int index = 0; index < SLOT_COUNT; index++) {
			int slotX = startX + index * (SLOT_SIZE + SLOT_GAP);
			// Slot index i pairs with abilityKeys()[i]; an unset key falls back to the digit i + 1
			// as its label.
			String keyName = abilityKeys[index] == null
					? Integer.toString(index + 1)
					: abilityKeys[index].method_16007().getString().toUpperCase();
			drawScaledKeyLabel(graphics, font, keyName, slotX, y);
			graphics.method_25293(SLOT, slotX, y, SLOT_SIZE, SLOT_SIZE, 0.0F, 0.0F, 48, 46, 48, 46);

			NonShifterAbilityCatalog.Ability ability = NonShifterLoadoutClientData.get(index + 1)
					.flatMap(NonShifterAbilityCatalog::find)
					.filter(entry -> SkillProgressionClientData.hasUnlockedAbility(entry.id()))
					.orElse(null);
			// Empty, unknown or still-locked slots show a grey dash at the slot's centre (11 is
			// half of the 22 px slot).
			if (ability == null) {
				graphics.method_25300(font, "-", slotX + 11, y + 7, 0xFF777777);
				continue;
			}

			// The 16 px icon is inset 3 px on each side, filling the slot as 3 + 16 + 3 = 22.
			graphics.method_25293(ability.icon(), slotX + 3, y + 3, 16, 16, 0.0F, 0.0F, 64, 64, 64, 64);

			boolean active = NonShifterAbilityClientState.isActive(ability.id());
			float cooldown = NonShifterAbilityClientState.cooldownFraction(ability.id());
			// The active state takes precedence, so an active ability shows only the border and
			// never its cooldown.
			if (active) {
				graphics.method_25294(slotX + 1, y + 1, slotX + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0x88100B18);
				graphics.method_25294(slotX, y, slotX + SLOT_SIZE, y + 1, 0xFFC49BFF);
				graphics.method_25294(slotX, y + SLOT_SIZE - 1, slotX + SLOT_SIZE, y + SLOT_SIZE, 0xFFC49BFF);
				graphics.method_25294(slotX, y, slotX + 1, y + SLOT_SIZE, 0xFFC49BFF);
				graphics.method_25294(slotX + SLOT_SIZE - 1, y, slotX + SLOT_SIZE, y + SLOT_SIZE, 0xFFC49BFF);
			} else if (cooldown > 0.0F) {
				// The dark overlay covers the lower part of the slot in proportion to cooldown.
				// For example, 0.25 gives overlayTop = y + round(22 × 0.75) = y + 17, shading 4 px
				// above the inner bottom edge.
				int overlayTop = y + Math.round(SLOT_SIZE * (1.0F - cooldown));
				graphics.method_25294(slotX + 1, overlayTop, slotX + SLOT_SIZE - 1, y + SLOT_SIZE - 1, 0xAA050505);
				// Remaining milliseconds round up to whole seconds, e.g. (1500 + 999) / 1000 = 2.
				// The floor of 1 stops a "0" from showing while the fraction is still positive.
				long seconds = Math.max(1L, (NonShifterAbilityClientState.cooldownRemainingMs(ability.id()) + 999L) / 1000L);
				graphics.method_25300(font, Long.toString(seconds), slotX + 11, y + 7, 0xFFFFFFFF);
			}
		}
	}

	/**
	 * Public so other code can use the same visibility test: the bar state must be active and the
	 * options flag field_1842 must be off.
	 */
	public static boolean shouldRender() {
		class_310 minecraft = class_310.method_1551();
		return NonShifterAbilityBarState.isActive() && !minecraft.field_1690.field_1842;
	}

	private static class_304[] abilityKeys() {
		return new class_304[]{
				DannysAotClient.SHIFTER_ABILITY_1_KEY,
				DannysAotClient.SHIFTER_ABILITY_2_KEY,
				DannysAotClient.SHIFTER_ABILITY_3_KEY,
				DannysAotClient.SHIFTER_ABILITY_4_KEY,
				DannysAotClient.SHIFTER_ABILITY_5_KEY,
				DannysAotClient.SHIFTER_ABILITY_6_KEY,
				DannysAotClient.SHIFTER_ABILITY_7_KEY,
				DannysAotClient.SHIFTER_ABILITY_8_KEY,
				DannysAotClient.SHIFTER_ABILITY_9_KEY
		};
	}

	private static void drawScaledKeyLabel(class_332 graphics, class_327 font, String text, int slotX, int slotY) {
		float scale = 2.0F / 3.0F;
		float textWidth = font.method_1727(text) * scale;
		// Draws the label at two-thirds size, centred over the slot by its scaled width and 8 px
		// above it. The push/pop pair keeps the translate and scale from affecting later slot
		// drawing.
		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(slotX + (SLOT_SIZE - textWidth) / 2.0F, slotY - 8.0F, 0.0F);
		graphics.method_51448().method_22905(scale, scale, 1.0F);
		graphics.method_51433(font, text, 0, 0, 0xFFCCCCCC, true);
		graphics.method_51448().method_22909();
	}
}
