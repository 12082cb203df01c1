// Stand-in for Danny's AoT ArmorPotionItem: the hardening potion; only shifters with a hardening power may use it.
package daot;

import net.minecraft.class_1657;
import net.minecraft.class_1792;

public class ArmorPotionItem extends class_1792 {
    public ArmorPotionItem(class_1792.class_1793 settings) { super(settings); }

    public static boolean canUseHardening(class_1657 player) {
        return player.method_5752().contains("attack") || player.method_5752().contains("female")
                || player.method_5752().contains("armored") || player.method_5752().contains("warhammer");
    }

    public static boolean hasAnyShifterPower(class_1657 player) {
        for (TitanPowerType t : TitanPowerType.values()) if (player.method_5752().contains(t.getTagName())) return true;
        return false;
    }
}
