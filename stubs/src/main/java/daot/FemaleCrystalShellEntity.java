// Stand-in for Danny's AoT FemaleCrystalShellEntity: the crystal the Female shifter hardens into; the shifter rides
// it until its remaining ticks run out, then it breaks and lets them go.
package daot;

import java.util.UUID;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;

public class FemaleCrystalShellEntity extends class_1308 {
    private UUID shifterUUID;
    private int remainingTicks = 200;

    public FemaleCrystalShellEntity(class_1299<?> type, class_1937 world) {
        super((class_1299) type, world);
        method_5875(true);
        method_5684(true);
    }

    public void setShifterUUID(UUID uuid) { shifterUUID = uuid; }
    public void setRemainingTicks(int ticks) { remainingTicks = ticks; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_37908().method_8608() && --remainingTicks <= 0) {
            method_5772();
            method_31472();
        }
    }
}
