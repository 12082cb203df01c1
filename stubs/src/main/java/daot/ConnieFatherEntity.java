// Stand-in for Danny's AoT ConnieFatherEntity: Connie's father, the pure titan lying in the village (a TitanEntity).
package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class ConnieFatherEntity extends TitanEntity {
    public ConnieFatherEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
