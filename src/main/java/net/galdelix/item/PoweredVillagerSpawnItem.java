/*
 * Spawns a villager through MCACompat on the clicked face of a block. It initializes the villager,
 * sets its profession, makes it persistent and records the item's TitanPowerType for its UUID in
 * TitanPowerData. The power addition is broadcast once the spawn succeeds. A failed creation or
 * spawn fails the use, and a successful spawn uses up one item unless the player is in creative
 * mode.
 */
package net.galdelix.item;

import daot.MCACompat;
import daot.TitanPowerData;
import daot.TitanPowerHelper;
import daot.TitanPowerType;

import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_3852;

public final class PoweredVillagerSpawnItem extends class_1792 {
    public static final String CART_POWER_TAG = "galdelix_cart_powered_villager";

    private final TitanPowerType power;

    public PoweredVillagerSpawnItem(TitanPowerType power, class_1792.class_1793 properties) {
        super(properties);
        this.power = power;
    }

    public static PoweredVillagerSpawnItem cart(class_1792.class_1793 properties) {
        return new PoweredVillagerSpawnItem(TitanPowerType.CART, properties);
    }

    public class_1269 method_7884(class_1838 context) {
        // Client calls and any non-server world return success without spawning.
        if (!(context.method_8045() instanceof class_3218 level)) {
            return class_1269.field_5812;
        }

        // Offset by the clicked face: clicking the top of (10, 64, -3) gives (10, 65, -3), so the
        // villager stands at (10.5, 65, -2.5).
        class_2338 spawnPos = context.method_8037().method_10093(context.method_8038());
        class_1646 villager = MCACompat.createVillager(level);
        if (villager == null) {
            return class_1269.field_5814;
        }

        villager.method_5808(
            spawnPos.method_10263() + 0.5D,
            spawnPos.method_10264(),
            spawnPos.method_10260() + 0.5D,
            context.method_8044(),
            0.0F
        );
        villager.method_5943(level, level.method_8404(spawnPos), class_3730.field_16465, null);
        villager.method_7195(villager.method_7231().method_16921(class_3852.field_17062));
        villager.method_5971();

        // The power is recorded before the spawn attempt and rolled back along with the entity if
        // the world refuses it, so no record stays keyed to a villager that never appeared.
        TitanPowerData powerData = TitanPowerData.get(level);
        powerData.setPower(villager.method_5667(), power);

        if (!level.method_8649(villager)) {
            powerData.removePower(villager.method_5667());
            villager.method_31472();
            return class_1269.field_5814;
        }

        TitanPowerHelper.broadcastPowerAdd(level, villager.method_5628(), power);

        if (context.method_8036() == null || !context.method_8036().method_7337()) {
            context.method_8041().method_7934(1);
        }
        return class_1269.field_5812;
    }
}
