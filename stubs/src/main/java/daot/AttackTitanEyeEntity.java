// Stand-in for Danny's AoT AttackTitanEyeEntity: the Attack Titan's eye hitbox; a hit blinds the titan.
package daot;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class AttackTitanEyeEntity extends TitanPartEntity<AttackTitanEntity> {
    public AttackTitanEyeEntity(class_1299<?> type, class_1937 world) {
        super(type, world, AttackTitanEntity.class, 1.0, 0.92);
    }

    public static AttackTitanEyeEntity getClientInstance(int parentId) {
        return clientInstance(AttackTitanEyeEntity.class, parentId);
    }

    @Override
    protected void onHit(AttackTitanEntity parent, class_1282 source, float amount) {
        parent.triggerBlindness();
        if (source.method_5529() != null) parent.triggerHitReaction(source.method_5529(), true, false);
    }
}
