/*
 * Draws a nine-slot ability bar centred near the bottom of the screen while the local player rides
 * a titan entity and a loadout has been synchronised from the server. Each frame, onHudRender
 * first checks shouldReplaceDannyBar and resolves the titan type from the ridden entity. For each
 * slot it then draws the bound key label and the slot background. On top of that it draws a dash
 * for an empty slot, a red X for a locked ability, or the ability's icon, falling back to a
 * two-letter abbreviation. shouldReplaceDannyBar is public and static, so it can be queried
 * outside the render pass.
 */
package net.galdelix.gui;

import daot.CartShifterTitanEntity;
import daot.DannysAotClient;
import daot.FounderAbilityBarState;
import daot.ShifterAbilityHUD;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.galdelix.data.TitanAbilityCatalog;
import net.galdelix.data.TitanAbilityLoadoutData;
import net.galdelix.data.TitanLoadoutClientData;
import net.galdelix.entity.LeviTitanEntity;
import net.galdelix.util.TitanUtil;

public final class TitanLoadoutHudRenderer implements HudRenderCallback {
    private static final int SLOT_SIZE = 22;
    private static final int SLOT_GAP = 2;
    private static final int SLOT_COUNT = 9;
    /**
     * 9 * 22 + 8 * 2 = 214 pixels from the left edge of the first slot to the right edge of the
     * last.
     */
    private static final int TOTAL_WIDTH = SLOT_COUNT * SLOT_SIZE + (SLOT_COUNT - 1) * SLOT_GAP;
    private static final class_2960 SLOT = class_2960.method_60655("dannys-aot", "textures/gui/abilities_slot_unselected.png");

    @Override
    public void onHudRender(class_332 graphics, class_9779 deltaTracker) {
        if (!shouldReplaceDannyBar()) return;

        class_310 minecraft = class_310.method_1551();
        String titanType = currentTitanType();
        if (minecraft.field_1724 == null || titanType.isEmpty()) return;

        class_327 font = minecraft.field_1772;
        // Centres the bar, e.g. a 320-wide scaled screen gives (320 - 214) / 2 = 53.
        int startX = (graphics.method_51421() - TOTAL_WIDTH) / 2;
        // Leaves a 4 pixel margin below the slots; key labels sit 8 pixels above y.
        int y = graphics.method_51443() - SLOT_SIZE - 4;
        class_304[] keys = abilityKeys();

        for (int i = 0; i < SLOT_COUNT; i++) {
            // Loadout slots are numbered 1 to 9, while key array indices run from 0 to 8.
            int slot = i + 1;
            int slotX = startX + i * (SLOT_SIZE + SLOT_GAP);
            // A null key field falls back to the slot number as its label.
            String keyName = keys[i] == null ? Integer.toString(slot) : keys[i].method_16007().getString().toUpperCase();
            drawScaledKeyLabel(graphics, font, keyName, slotX, y);
            graphics.method_25293(SLOT, slotX, y, SLOT_SIZE, SLOT_SIZE, 0.0F, 0.0F, 48, 46, 48, 46);

            // slotX + 11 is the slot's horizontal centre; a slot with no assignment shows a grey
            // dash.
            TitanAbilityLoadoutData.Assignment assignment = TitanLoadoutClientData.get(titanType, slot).orElse(null);
            if (assignment == null) {
                graphics.method_25300(font, "-", slotX + 11, y + 7, 0xFF777777);
                continue;
            }

            var ability = TitanAbilityCatalog.find(assignment.sourceTitan(), assignment.abilityId()).orElse(null);
            // An assignment whose ability is not found in the catalog leaves only the empty slot
            // background.
            if (ability == null) continue;
            if (!TitanAbilityCatalog.isUnlocked(minecraft.field_1724, assignment.sourceTitan(), ability.id())) {
                graphics.method_25300(font, "X", slotX + 11, y + 7, 0xFFFF6666);
                continue;
            }

            // Draws an 18x2 green strip inside the bottom edge of the slot. It only appears when
            // the ridden Levi titan currently has blades, and it is drawn before the icon.
            if ("levi_odm_blades".equals(ability.id())
                    && minecraft.field_1724.method_5854() instanceof LeviTitanEntity levi
                    && levi.hasOdmBlades()) {
                graphics.method_25294(slotX + 2, y + SLOT_SIZE - 3, slotX + SLOT_SIZE - 2, y + SLOT_SIZE - 1, 0xFF72E5B2);
            }
            // Icons are 32x32 textures shrunk to 16x16 and inset 3 pixels into the slot.
            if (ability.icon() != null) {
                graphics.method_25293(ability.icon(), slotX + 3, y + 3, 16, 16, 0.0F, 0.0F, 32, 32, 32, 32);
            } else {
                drawCenteredScaledText(graphics, font, abbreviate(ability.name()), slotX, y);
            }
        }
    }

    /**
     * Returns false as soon as any of these fails: server sync, a player, the options flag
     * field_1842 being off, a ridden entity, the founder bar being inactive, a non-empty titan
     * type, and the shifter bar being visible.
     */
    public static boolean shouldReplaceDannyBar() {
        class_310 minecraft = class_310.method_1551();
        if (!TitanLoadoutClientData.isSynchronizedFromServer() || minecraft.field_1724 == null
                || minecraft.field_1690.field_1842 || minecraft.field_1724.method_5854() == null) return false;
        if (minecraft.field_1724.method_5854() instanceof CartShifterTitanEntity cart) {
            // On a cart titan, the bar is replaced only when its method_5642 result is the local
            // player and the titan type does not use native controls.
            if (cart.method_5642() != minecraft.field_1724 || TitanAbilityCatalog.usesNativeControls(currentTitanType())) return false;
        }
        if (FounderAbilityBarState.isActive()) return false;
        return !currentTitanType().isEmpty() && ShifterAbilityHUD.isAbilityBarVisible();
    }

    /**
     * Yields "" when there is no player or the ridden entity maps to no titan power, which callers
     * treat as "no bar".
     */
    private static String currentTitanType() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) return "";
        return TitanUtil.getTitanPowerFromEntityType(minecraft.field_1724.method_5854()).orElse("");
    }

    /**
     * Array order defines the slot mapping: index i is the key for slot i + 1.
     */
    private static class_304[] abilityKeys() {
        return new class_304[]{DannysAotClient.SHIFTER_ABILITY_1_KEY, DannysAotClient.SHIFTER_ABILITY_2_KEY, DannysAotClient.SHIFTER_ABILITY_3_KEY,
                DannysAotClient.SHIFTER_ABILITY_4_KEY, DannysAotClient.SHIFTER_ABILITY_5_KEY, DannysAotClient.SHIFTER_ABILITY_6_KEY,
                DannysAotClient.SHIFTER_ABILITY_7_KEY, DannysAotClient.SHIFTER_ABILITY_8_KEY, DannysAotClient.SHIFTER_ABILITY_9_KEY};
    }

    /**
     * The pose is translated before scaling, so the offset is in screen pixels. A 12 pixel wide
     * label becomes 8 pixels at 2/3 scale and is placed (22 - 8) / 2 = 7 pixels into the slot.
     */
    private static void drawScaledKeyLabel(class_332 graphics, class_327 font, String text, int slotX, int slotY) {
        float scale = 0.6666667F;
        float textWidth = font.method_1727(text) * scale;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(slotX + (SLOT_SIZE - textWidth) / 2.0F, slotY - 8.0F, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        graphics.method_51433(font, text, 0, 0, 0xFFCCCCCC, true);
        graphics.method_51448().method_22909();
    }

    private static void drawCenteredScaledText(class_332 graphics, class_327 font, String text, int slotX, int slotY) {
        // Caps the scale at 0.65 and shrinks it so the text fits 18 pixels. For example, a 40
        // pixel string gets 18 / 40 = 0.45. Math.max guards against an empty string dividing by
        // zero.
        float scale = Math.min(0.65F, 18.0F / Math.max(1, font.method_1727(text)));
        float textWidth = font.method_1727(text) * scale;
        // 9 is the font's line height
        float textHeight = 9.0F * scale;
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(slotX + (SLOT_SIZE - textWidth) / 2.0F, slotY + (SLOT_SIZE - textHeight) / 2.0F, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1.0F);
        graphics.method_51433(font, text, 0, 0, 0xFFFFFFFF, true);
        graphics.method_51448().method_22909();
    }

    /**
     * Takes the uppercased first letters of at most two space-separated words, skipping empty
     * pieces from repeated spaces. "odm blade strike" gives "OB", and an empty name gives "".
     */
    private static String abbreviate(String name) {
        StringBuilder result = new StringBuilder(2);
        for (String word : name.split(" ")) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)));
                if (result.length() == 2) break;
            }
        }
        return result.toString();
    }
}
