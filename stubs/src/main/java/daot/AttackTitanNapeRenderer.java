// Stand-in for Danny's AoT AttackTitanNapeRenderer: the (invisible) nape hitbox renderer; draws nothing.
package daot;

import net.minecraft.class_2960;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public class AttackTitanNapeRenderer extends class_897<AttackTitanNapeEntity> {
    public AttackTitanNapeRenderer(class_5617.class_5618 context) { super(context); }

    public class_2960 method_3931(AttackTitanNapeEntity entity) { return class_2960.method_60655("dannys-aot", "textures/entity/empty.png"); }
}
