// Stand-in for Danny's AoT WarhammerTitanEyeEntity: the Warhammer Titan's eye hitbox; a hit staggers the titan.
package daot;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class WarhammerTitanEyeEntity extends TitanPartEntity<WarhammerTitanEntity> {
    public WarhammerTitanEyeEntity(class_1299<?> type, class_1937 world) {
        super(type, world, WarhammerTitanEntity.class, 1.0, 0.92);
    }

    @Override
    protected void onHit(WarhammerTitanEntity parent, class_1282 source, float amount) {
        if (source.method_5529() != null) parent.triggerHitReaction(source.method_5529(), true, false);
    }
}
