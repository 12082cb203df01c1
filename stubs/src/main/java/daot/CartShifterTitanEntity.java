// Stand-in for Danny's AoT CartShifterTitanEntity: the Cart Titan, an Attack Titan variant whose attack is a
// two-part chomp.
package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_5132;

public class CartShifterTitanEntity extends AttackTitanEntity {
    private int chompTicks;
    private boolean chompSecond;

    public CartShifterTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(200.0, 10.0);
    }

    @Override protected String titanName() { return "Cart Titan"; }
    public boolean isChomping() { return chompTicks > 0; }
    public boolean isChompSecond() { return chompSecond; }

    @Override
    public void triggerAbility(int ability) {
        if (ability == 1 && canAct() && chompTicks == 0) {
            chompSecond = !chompSecond;
            chompTicks = 15;
            return;
        }
        super.triggerAbility(ability);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (chompTicks > 0 && --chompTicks == 5) strike(new java.util.HashSet<>(), 10.0F);
    }
}
