// Stand-in for Danny's AoT ColossalTitanEyeEntity: the Colossal Titan's eye hitbox; a hit staggers the titan.
package daot;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class ColossalTitanEyeEntity extends TitanPartEntity<ColossalTitanEntity> {
    public ColossalTitanEyeEntity(class_1299<?> type, class_1937 world) {
        super(type, world, ColossalTitanEntity.class, 2.0, 0.93);
    }

    public static ColossalTitanEyeEntity getClientInstance(int parentId) {
        return clientInstance(ColossalTitanEyeEntity.class, parentId);
    }

    @Override
    protected void onHit(ColossalTitanEntity parent, class_1282 source, float amount) {
        if (source.method_5529() != null) parent.triggerHitReaction(source.method_5529(), true, false);
    }
}
