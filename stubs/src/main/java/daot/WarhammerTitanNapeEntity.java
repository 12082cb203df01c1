// Stand-in for Danny's AoT WarhammerTitanNapeEntity: the Warhammer Titan's nape hitbox; a hit is nape damage to the titan.
package daot;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class WarhammerTitanNapeEntity extends TitanPartEntity<WarhammerTitanEntity> {
    public WarhammerTitanNapeEntity(class_1299<?> type, class_1937 world) {
        super(type, world, WarhammerTitanEntity.class, -1.5, 0.85);
    }

    @Override
    protected void onHit(WarhammerTitanEntity parent, class_1282 source, float amount) {
        parent.hurtFromNape(source, amount);
    }
}
