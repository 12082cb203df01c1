// Stand-in for Danny's AoT SyringeInteractionHandler: registers the syringe interactions (extract a villager's power with an
// empty syringe; the project's PowerSyringeHandler registers its own first through SyringeInteractionHandlerMixin).
package daot;

import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_3218;

public final class SyringeInteractionHandler {
    public static void register() {
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            class_1799 held = player.method_5998(hand);
            if (!(held.method_7909() instanceof EmptySyringeItem) || !(entity instanceof class_1646 villager)
                    || !(world instanceof class_3218 level)) return class_1269.field_5811;
            TitanPowerType power = TitanPowerData.get(level).removePower(villager.method_5667());
            if (power == null) return class_1269.field_5811;
            TitanPowerHelper.broadcastPowerRemoval(level, villager.method_5628());
            class_1799 filled = new class_1799(DannysAot.SYRINGE);
            SyringeItem.setStoredPower(filled, power);
            held.method_7934(1);
            if (!player.method_31548().method_7394(filled)) player.method_7328(filled, false);
            return class_1269.field_5812;
        });
    }
}
