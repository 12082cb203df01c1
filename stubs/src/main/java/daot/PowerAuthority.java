// Stand-in for Danny's AoT PowerAuthority: whether a player currently holds a titan power (its shifter tag).
package daot;

import net.minecraft.class_1657;

public final class PowerAuthority {
    public static boolean hasShifter(class_1657 player, TitanPowerType type) {
        return player != null && type != null && player.method_5752().contains(type.getTagName());
    }
}
