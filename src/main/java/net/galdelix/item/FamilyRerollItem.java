/*
 * On use, the server side draws a new family with FamilyCommand.rerollFamily, reports its rarity
 * and translated name to the player in green, and consumes one item unless method_7337 is true.
 */
package net.galdelix.item;

import net.galdelix.command.FamilyCommand;
import net.galdelix.family.FamilyType;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Consumed on use to give the player a new random family. */
public class FamilyRerollItem extends class_1792 {

    public FamilyRerollItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client side skips all of this and only returns the stack.
        if (!level.method_8608() && player instanceof class_3222 serverPlayer) {
            FamilyType family = FamilyCommand.rerollFamily(serverPlayer);
            serverPlayer.method_43496(class_2561.method_43470("§aYour new family: "
                    + family.getRarity().getDisplayName() + "§r §a" + family.getTranslatedDisplayName().getString()));
            if (!player.method_7337()) {
                stack.method_7934(1);
            }
        }
        // Both sides return the stack, which on the server has shrunk by one when consumed.
        return class_1271.method_22427(stack);
    }
}
