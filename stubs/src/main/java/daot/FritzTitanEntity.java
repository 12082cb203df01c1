// Stand-in for Danny's AoT FritzTitanEntity: the Fritz pure titan (a TitanEntity).
package daot;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class FritzTitanEntity extends TitanEntity {
    public FritzTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        super.method_5650(reason);
    }
}
