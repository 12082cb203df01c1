package net.galdelix.entity;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.galdelix.handler.VMETestHandler;

/**
 * A marker entity for the defective test mode.
 * When a player right-clicks this entity, it triggers a defective test instead of the normal test.
 */
public class VMEDefectiveMarkerEntity extends VMEMarkerEntity {

    public VMEDefectiveMarkerEntity(class_1299<? extends VMEMarkerEntity> type, class_1937 level) {
        super(type, level);
    }

    /**
     * Unlike the parent, this ignores the held item. Any right-click on a ready marker starts the
     * defective test, and no item is consumed.
     */
    @Override
    public class_1269 method_5664(class_1657 player, class_243 hitVec, class_1268 hand) {
        // Check if both hooks are set
        if (!isReady()) {
            // The not-ready message is sent from the server side only, so the player gets it once.
            if (!method_37908().method_8608()) {
                player.method_43496(class_2561.method_43471("message.galdelix.vme_test.marker_not_ready"));
            }
            // Cancel the interaction
            return class_1269.field_5814;
        }

        if (!method_37908().method_8608() && player instanceof class_3222 serverPlayer) {
            // Start the defective test
            VMETestHandler.startDefectiveHookTest(serverPlayer, this);

            // Mount the player to the marker (same as normal test)
            player.method_5804(this);
            player.method_5728(false);
            player.method_5660(true);

            // Remove the marker (same as normal test)
            method_5768();
        }

        // The client also reaches here without starting anything, so both sides report the same
        // result.
        return class_1269.field_5812;
    }
}
