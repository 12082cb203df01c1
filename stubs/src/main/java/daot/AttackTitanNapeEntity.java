// Stand-in for Danny's AoT AttackTitanNapeEntity: the Attack Titan's nape hitbox; a hit is nape damage to the titan.
package daot;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class AttackTitanNapeEntity extends TitanPartEntity<AttackTitanEntity> {
    public AttackTitanNapeEntity(class_1299<?> type, class_1937 world) {
        super(type, world, AttackTitanEntity.class, -1.5, 0.85);
    }

    public static AttackTitanNapeEntity getClientInstance(int parentId) {
        return clientInstance(AttackTitanNapeEntity.class, parentId);
    }

    @Override
    protected void onHit(AttackTitanEntity parent, class_1282 source, float amount) {
        parent.hurtFromNape(source, amount);
        if (source.method_5529() != null) parent.triggerHitReaction(source.method_5529(), false, true);
    }
}
