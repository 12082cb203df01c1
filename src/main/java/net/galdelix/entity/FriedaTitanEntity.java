/*
 * Defines a titan variant that reuses the attack titan's attribute set and, when a player shifts
 * into it, retitles the boss bar after the superclass has run its own shift handling.
 */
package net.galdelix.entity;

import daot.AttackTitanEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5132;

/**
 * Frieda Titan - an Attack2TitanEntity variant.
 * Its boss bar title hides the shifter's name when the player has the "titan_stealth" tag.
 */
public final class FriedaTitanEntity extends Attack2TitanEntity {
    public static final String SHIFTER_TAG = "frieda";

    public FriedaTitanEntity(class_1299<? extends class_1308> entityType, class_1937 level) {
        super(entityType, level);
    }

    public static class_5132.class_5133 createAttributes() {
        return AttackTitanEntity.createAttributes();
    }
    @Override
    public void onPlayerShift(class_1657 player) {
        super.onPlayerShift(player);
        // The bar is retitled only when one exists; a player carrying the titan_stealth tag gets
        // just "Frieda Titan", otherwise the player's name follows after a dash.
        if (bossBar != null) {
            var tags = player.method_5752();
            boolean isStealthEntity = tags.contains("titan_stealth");
            String title = isStealthEntity ? "Frieda Titan" : "Frieda Titan - " + player.method_5477().getString();
            bossBar.method_5413(class_2561.method_43470(title));
        }
    }
}
