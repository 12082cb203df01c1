// Stand-in for Danny's AoT MCACompat: creates a villager (the MCA villager when that mod is present; here the vanilla one).
package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1646;
import net.minecraft.class_1937;

public final class MCACompat {
    public static class_1646 createVillager(class_1937 world) { return class_1299.field_6077.method_5883(world); }
}
