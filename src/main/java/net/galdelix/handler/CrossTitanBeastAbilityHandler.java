/*
 * Lets a rider of a titan trigger one of five beast commands by mapping the ability id to a slot
 * number and calling the beast ability dispatch through an accessor, lending the player the
 * "beast" tag only for that call.
 */
package net.galdelix.handler;

import daot.StrwsRestraintTracker;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.mixin.dannys.ModNetworkingAccessor;

public final class CrossTitanBeastAbilityHandler {
    private static final String BEAST_SHIFTER_TAG = "beast";

    private CrossTitanBeastAbilityHandler() {
    }

    public static void use(class_3222 player, class_1309 titan, String abilityId) {
        if (!titan.method_5805() || titan.method_31481() || player.method_5854() != titan) {
            return;
        }

        if (StrwsRestraintTracker.getWireCount(titan.method_5667()) >= 1) {
            player.method_7353(class_2561.method_43470("Restrained by wires - can't use abilities!").method_27692(class_124.field_1061), true);
            return;
        }

        // Ids outside these five map to -1 and are ignored.
        int slot = switch (abilityId) {
            case "awaken" -> 5;
            case "stop" -> 6;
            case "continue" -> 7;
            case "regroup" -> 8;
            case "target" -> 9;
            default -> -1;
        };
        if (slot < 0) {
            return;
        }

        // Temporarily grant the beast tag so the original ability dispatch accepts this player
        boolean addedBorrowedTag = !player.method_5752().contains(BEAST_SHIFTER_TAG);
        if (addedBorrowedTag) {
            player.method_5780(BEAST_SHIFTER_TAG);
        }
        // The finally removes the tag even if dispatch throws, and only when this call added it,
        // so a player who already had the tag keeps it.
        try {
            ModNetworkingAccessor.galdelix$dispatchBeastRoyalAbility(player, slot);
        } finally {
            if (addedBorrowedTag) {
                player.method_5738(BEAST_SHIFTER_TAG);
            }
        }
    }
}
