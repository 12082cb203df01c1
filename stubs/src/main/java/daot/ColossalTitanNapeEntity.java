// Stand-in for Danny's AoT ColossalTitanNapeEntity: the Colossal Titan's nape hitbox; a hit is nape damage to the titan.
package daot;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class ColossalTitanNapeEntity extends TitanPartEntity<ColossalTitanEntity> {
    public ColossalTitanNapeEntity(class_1299<?> type, class_1937 world) {
        super(type, world, ColossalTitanEntity.class, -2.5, 0.88);
    }

    public static ColossalTitanNapeEntity getClientInstance(int parentId) {
        return clientInstance(ColossalTitanNapeEntity.class, parentId);
    }

    @Override
    protected void onHit(ColossalTitanEntity parent, class_1282 source, float amount) {
        parent.hurtFromNape(source, amount);
    }
}
