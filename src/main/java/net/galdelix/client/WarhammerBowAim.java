/*
 * Each client tick, while the local player rides a warhammer titan armed with the bow, sends the
 * server a WarhammerAimPacket holding the camera position and the look direction built from the
 * camera's two rotation angles. The packet also carries a held-key flag and a cancel flag.
 */
package net.galdelix.client;

import daot.WarhammerTitanEntity;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4184;
import net.galdelix.data.WarhammerWeapon;
import net.galdelix.entity.WarhammerWeaponState;
import net.galdelix.network.WarhammerAimPacket;

public final class WarhammerBowAim {
    private WarhammerBowAim() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // No player or world exists outside a loaded game, so nothing is sent.
            if (client.field_1724 == null || client.field_1687 == null) {
                return;
            }
            class_1297 vehicle = client.field_1724.method_5854();
            if (!(vehicle instanceof WarhammerTitanEntity titan)
                    || ((WarhammerWeaponState)titan).galdelix$getWeapon() != WarhammerWeapon.BOW.ordinal()
                    || !ClientPlayNetworking.canSend(WarhammerAimPacket.TYPE)) {
                return;
            }

            class_4184 camera = client.field_1773.method_19418();
            // Cancel is set while a screen is open, the game is paused or the window is unfocused;
            // in those cases the held flag is forced to false, so a key held behind a menu does
            // not count.
            boolean cancel = client.field_1755 != null || client.method_1493() || !client.method_1569();
            ClientPlayNetworking.send(new WarhammerAimPacket(camera.method_19326(),
                    class_243.method_1030(camera.method_19329(), camera.method_19330()),
                    !cancel && client.field_1690.field_1904.method_1434(),
                    cancel));
        });
    }
}
