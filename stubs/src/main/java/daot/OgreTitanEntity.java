// Stand-in for Danny's AoT OgreTitanEntity: the Ogre pure titan (a TitanEntity).
package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class OgreTitanEntity extends TitanEntity {
    public OgreTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
