package net.galdelix.family;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5904;
import net.minecraft.class_5905;

/**
 * Shows a player the family they were given: a title with the family name, and its rarity on the action bar.
 */
public class FamilyTotemAnimation {
    private static final int FADE_IN_TICKS = 10;
    private static final int STAY_TICKS = 50;
    private static final int FADE_OUT_TICKS = 20;

    public static void play(class_3222 player, FamilyType family) {
        // Timing goes first so the title uses it: 10 + 50 + 20 = 80 ticks, 4 seconds at 20 ticks
        // per second.
        player.field_13987.method_14364(new class_5905(FADE_IN_TICKS, STAY_TICKS, FADE_OUT_TICKS));
        player.field_13987.method_14364(new class_5904(family.getTranslatedDisplayName()));
        // The rarity text carries its own section-sign colour code.
        player.method_43502(class_2561.method_43470(family.getRarity().getDisplayName()), true);
    }
}
