// Stand-in for Danny's AoT CrystalShellWarhammerEntity: the crystal cocoon holding the War Hammer shifter while
// the titan fights; gone when its titan is.
package daot;

import java.util.UUID;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1937;

public class CrystalShellWarhammerEntity extends class_1308 {
    private UUID shifterUUID;
    private int parentTitanId = -1;

    public CrystalShellWarhammerEntity(class_1299<?> type, class_1937 world) {
        super((class_1299) type, world);
        method_5875(true);
        method_5684(true);
    }

    public void setPos(double x, double y, double z) { method_5814(x, y, z); }
    public void setShifterUUID(UUID uuid) { shifterUUID = uuid; }
    public void setParentTitanId(int id) { parentTitanId = id; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608() || field_6012 < 20) return;
        class_1297 titan = method_37908().method_8469(parentTitanId);
        if (titan == null || titan.method_31481()) method_31472();
    }
}
