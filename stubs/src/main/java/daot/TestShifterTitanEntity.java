// Stand-in for Danny's AoT TestShifterTitanEntity: the Jaw Titan, an Attack Titan variant that chomps (slot 5 of
// GaldeLix's TitanSkillCatalog), latches onto walls and hang-jumps from them.
package daot;

import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5132;

public class TestShifterTitanEntity extends AttackTitanEntity {
    private boolean latchRequested, latched, hangJumping;
    private float latchNormalX, latchNormalZ;
    private int chompTicks;

    public TestShifterTitanEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 createAttributes() {
        return titanAttributes(250.0, 15.0);
    }

    @Override protected String titanName() { return "Jaw Titan"; }
    public boolean isLatched() { return latched; }
    public float getLatchNormalX() { return latchNormalX; }
    public float getLatchNormalZ() { return latchNormalZ; }
    public boolean isHangJumping() { return hangJumping; }
    public boolean isJawChomping() { return chompTicks > 0; }
    public boolean isJumpingForAnim() { return !method_24828() && method_18798().field_1351 > 0; }
    public boolean isFallingForAnim() { return !method_24828() && method_18798().field_1351 < 0; }

    public void setLatchRequested(boolean requested) {
        latchRequested = requested;
        if (!requested) latched = false;
    }

    public void snapYawToRider(float yaw) {
        method_36456(yaw);
        field_6283 = yaw;
        method_5847(yaw);
    }

    @Override
    public void triggerJump(class_1657 player) {
        if (latched) {
            latched = false;
            latchRequested = false;
            hangJumping = true;
            method_18799(new class_243(latchNormalX, 1.0, latchNormalZ));
            return;
        }
        super.triggerJump(player);
    }

    @Override
    public void triggerAbility(int ability) {
        if (ability == 5 && canAct()) {
            chompTicks = 20;
            return;
        }
        if (ability == 2) {
            setLatchRequested(!latchRequested);
            return;
        }
        super.triggerAbility(ability);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (chompTicks > 0) chompTicks--;
        if (method_24828()) hangJumping = false;
        if (latchRequested && !latched && field_5976) {
            class_243 look = method_5720();
            latched = true;
            latchNormalX = (float) -look.field_1352;
            latchNormalZ = (float) -look.field_1350;
        }
        if (latched) method_18799(class_243.field_1353);
    }
}
