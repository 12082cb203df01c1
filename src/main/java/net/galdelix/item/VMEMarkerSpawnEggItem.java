/*
 * When used on a block, the server side spawns a VMEMarkerEntity at the x/z centre of the position
 * method_10084 gives for the clicked block, locks its yaw to the player's method_36454 value, and
 * sends instructions plus a hook selector when the player has none; the used stack shrinks by one.
 * Client-side use returns field_21466 without spawning.
 */
package net.galdelix.item;

import net.galdelix.GaldeLixMod;
import net.galdelix.entity.GaldeLixEntities;
import net.galdelix.entity.VMEMarkerEntity;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

/** Places a VME test marker on the clicked block, facing the way the player faces. */
public class VMEMarkerSpawnEggItem extends class_1792 {

    public VMEMarkerSpawnEggItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        if (!(context.method_8045() instanceof class_3218 serverLevel) || serverLevel.method_8608()) {
            return class_1269.field_21466;
        }
        // Block (10, 65, -3) places the marker at (10.5, 65, -2.5).
        class_2338 pos = context.method_8037().method_10084();
        VMEMarkerEntity marker = new VMEMarkerEntity(GaldeLixEntities.VME_MARKER, serverLevel);
        marker.method_5814(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        class_1657 player = context.method_8036();
        // With no player the marker keeps its default yaw, and no message or selector follows.
        if (player != null) {
            marker.setLockedYaw(player.method_36454());
        }
        serverLevel.method_8649(marker);
        if (player != null) {
            player.method_43496(class_2561.method_43470("§a§lVME Marker spawned! Use the §fVME Hook Selector §ato bind hooks, then right-click the marker with an empty hand."));
            class_1799 selector = new class_1799(GaldeLixMod.VME_HOOK_SELECTOR);
            // Skipped when method_7337 is true or method_7379 already finds a selector, so
            // repeated use adds no duplicates.
            if (!player.method_7337() && !player.method_31548().method_7379(selector)) {
                player.method_31548().method_7394(selector);
            }
        }
        context.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
