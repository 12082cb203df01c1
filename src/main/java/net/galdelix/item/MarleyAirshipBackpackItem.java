/*
 * Turns a use on a block into a spawned airship entity. The entity is built from its registered
 * type, placed one block above the clicked block at that block's horizontal center, turned to the
 * user's facing and added to the world. One item is then used up unless the user is in creative
 * mode, and client calls return at once without spawning anything.
 */
package net.galdelix.item;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.galdelix.entity.MarleyAirshipEntity;
import net.galdelix.entity.GaldeLixEntities;

public final class MarleyAirshipBackpackItem extends class_1792 {
    public MarleyAirshipBackpackItem(class_1792.class_1793 properties) {
        super(properties);
    }

    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        if (level.method_8608()) {
            return class_1269.field_5812;
        }

        MarleyAirshipEntity airship = GaldeLixEntities.MARLEY_AIRSHIP.method_5883(level);
        if (airship == null) {
            return class_1269.field_5814;
        }

        class_2338 spawnPos = context.method_8037().method_10084();
        class_1657 player = context.method_8036();
        // A null player leaves the airship at yaw 0.
        float yaw = player == null ? 0.0F : player.method_36454();
        airship.method_5808(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5, yaw, 0.0F);
        airship.method_36456(yaw);
        level.method_8649(airship);

        if (player == null || !player.method_31549().field_7477) {
            context.method_8041().method_7934(1);
        }

        return class_1269.field_21466;
    }
}
