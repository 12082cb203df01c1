// Stand-in for Danny's AoT OgreShifterTitanEntity: the Ogre shifter, an Attack Titan variant with its own attack
// cooldown and a nape-protecting stance.
package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_5132;

public class OgreShifterTitanEntity extends AttackTitanEntity {
    private int ogreAttackCooldown;
    private boolean ogreProtecting;

    public OgreShifterTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(500.0, 25.0);
    }

    @Override protected String titanName() { return "Ogre Titan"; }
    public boolean isOgreProtecting() { return ogreProtecting; }
    public void setOgreProtecting(boolean value) { ogreProtecting = value; }

    @Override
    public void triggerAttack() {
        if (ogreAttackCooldown > 0 || ogreProtecting) return;
        super.triggerAttack();
        if (titanAttacking) ogreAttackCooldown = 40;
    }

    @Override
    public void triggerAbility(int ability) {
        if (ability == 2 && ogreAttackCooldown <= 0 && !ogreProtecting && canAct()) {
            setAttackNumber(2);
            setTitanAttacking(true);
            ogreAttackCooldown = 60;
            return;
        }
        super.triggerAbility(ability);
    }

    @Override
    public void hurtFromNape(net.minecraft.class_1282 source, float amount) {
        if (!ogreProtecting) super.hurtFromNape(source, amount);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (ogreAttackCooldown > 0) ogreAttackCooldown--;
    }
}
