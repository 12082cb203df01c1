// Stand-in for Danny's AoT ThunderSpearEntity: the explosive spear a scout fires; it flies on and explodes on
// contact or after its fuse (the explosion is what nape hitboxes recognise as thunder-spear damage).
package daot;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1937;

public class ThunderSpearEntity extends class_1308 {
    private int fuse = 60;

    public ThunderSpearEntity(class_1299<?> type, class_1937 world) {
        super((class_1299) type, world);
        method_5875(true);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().method_8608()) return;
        method_5814(method_23317() + method_18798().field_1352, method_23318() + method_18798().field_1351, method_23321() + method_18798().field_1350);
        boolean hit = false;
        for (class_1297 e : method_37908().method_8335(this, method_5829().method_1014(0.5))) hit |= e instanceof class_1309;
        if (hit || --fuse <= 0) {
            for (class_1297 e : method_37908().method_8335(this, method_5829().method_1014(4.0))) {
                if (e instanceof class_1309 living) living.method_5643(method_48923().method_48819(this, this), 25.0F);
            }
            method_31472();
        }
    }
}
