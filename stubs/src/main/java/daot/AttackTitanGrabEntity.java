// Stand-in for Danny's AoT AttackTitanGrabEntity: the Attack Titan's grabbing-hand hitbox (grab seat).
package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class AttackTitanGrabEntity extends TitanPartEntity<AttackTitanEntity> {
    public AttackTitanGrabEntity(class_1299<?> type, class_1937 world) {
        super(type, world, AttackTitanEntity.class, 2.0, 0.5);
    }
}
